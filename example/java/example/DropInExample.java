/*
 * Sets up the host environment, launches the drop-in navigation screen on a two-leg route with
 * simulation on, and then runs a simulated clock one second at a time. Each second it prints the
 * banner and summary line if it changed, along with any announcements spoken since the previous
 * second. It stops once the view model no longer reports navigating, or after 300 seconds, then
 * reports the outcome and closes the screen.
 */
package example;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.tormerel.navigation.ui.InstructionView;
import vn.tormerel.navigation.ui.Map4dNavigationActivity;
import vn.tormerel.navigation.ui.NavigationView;
import vn.tormerel.navigation.ui.summary.SummaryBottomSheet;

/**
 * The library's example: a host app launches the drop-in navigation screen for a simulated trip
 * and the screen is printed as the trip goes, until arrival.
 * Run with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class DropInExample {

    @Test
    public void simulatedTrip() throws Exception {
        // setUp has to run before launch, because it builds the navigation service that
        // bindService reaches and points speech requests at the local speech server.
        HostApp.setUp();
        ActivityController<Map4dNavigationActivity> screen = HostApp.launch(HostApp.route("two_legs.json"), true);
        NavigationView view = screen.get().navigationView;
        InstructionView banner = view.instructionView;
        SummaryBottomSheet summary = view.summaryBottomSheet;
        String shown = "";
        int spoken = 0;
        // The 300-iteration cap ends the run even if the simulated trip never arrives; the
        // isNavigating check ends it at the first second after arrival.
        for (int second = 0; second < 300 && view.viewModel.isNavigating(); second++) {
            HostApp.advance(1000);
            // Everything shown is folded into one string, so a single comparison catches a change
            // in any field; " | rerouting" appears only while the reroute layout is visible.
            String now = banner.instructionText.getText() + " | " + banner.streetName.getText() + " | "
                    + banner.distanceRemainingText.getText() + " | summary " + summary.distanceText.getText() + ", "
                    + summary.timeText.getText() + ", " + summary.arrivalText.getText()
                    + (banner.rerouteLayout.getVisibility() == View.VISIBLE ? " | rerouting" : "");
            if (!now.equals(shown)) {
                System.out.println(second + " s: " + now);
                shown = now;
            }
            // spoken is an index into the server's growing list, so each pass prints only the
            // texts added since the last one, and each text is printed once.
            while (spoken < HostApp.speech.spokenTexts.size()) {
                System.out.println(second + " s: spoken \"" + HostApp.speech.spokenTexts.get(spoken++) + "\"");
            }
        }
        System.out.println(view.viewModel.isNavigating() ? "Still navigating" : "Arrived");
        // Pause, stop and destroy, in that order, take the activity through the same lifecycle
        // steps as a real screen that is closed.
        screen.pause().stop().destroy();
    }
}
