/*
 * Tests RouteTracker's work on a single fix. Each test wires a NavigationConnection and its
 * session to the two-leg route, with the main Handler standing in for both threads. A test then
 * seeds the session's progress as an earlier tick would leave it, calls run on a new fix, idles
 * the main looper and reads back the progress. The cases cover snapping onto the route, remaining
 * distance floored to tens, step and leg advance near their ends, and arrival, including which
 * stop callbacks arrive.
 */
package app.navigation.location;

import android.app.Application;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.navigation.model.RouteStatus;
import example.HostApp;
import vn.tormerel.services.direction.MFRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteTrackerTest {

    /**
     * Each isCanceled value passed to onNavigationStopped, in order.
     */
    private final List<Boolean> stops = new ArrayList<>();
    private NavigationSession session;
    private RouteTracker tracker;

    @Before
    public void setUp() {
        // a clip an earlier test left downloading may reach this test's idle
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        Application app = RuntimeEnvironment.getApplication();
        MFRoute route = HostApp.route("two_legs.json");
        NavigationConnection connection = new NavigationConnection(app, null);
        // The connection and the session are each given the same route.
        connection.route = route;
        session = connection.controller.session;
        session.route = route;
        // One main-thread Handler serves both of the tracker's handler arguments, so everything it
        // posts runs when the test idles the main looper.
        Handler main = new Handler(Looper.getMainLooper());
        tracker = new RouteTracker(new RouteState(), connection, main, main,
                new NavigationEventHandler(connection.registry, new LocationProviderHolder(app)) {
                    @Override
                    public void onNavigationStopped(boolean isCanceled) {
                        stops.add(isCanceled);
                    }
                });
    }

    // progress as a previous tick left it: leg, step, their remaining distances, nearest segment
    private void at(int leg, int step, double legLeft, double stepLeft, int segment) {
        // The null arguments leave the progress without a location or status, as a first tick
        // would.
        session.progress = new NavigationProgress(null, 0, leg, legLeft, 0, step, stepLeft, 0, segment, null);
    }

    // one tick on a fix; the update it posts runs, its re-post 1 s later does not
    private NavigationProgress tick(double latitude, double longitude) {
        Location fix = new Location("test");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix goes into both the session's and the tracker's lastLocation before run.
        session.lastLocation = tracker.lastLocation = fix;
        tracker.run();
        shadowOf(Looper.getMainLooper()).idle();
        return session.progress;
    }

    @Test
    public void snapsFixOntoStepAndFloorsRemainingToTens() {
        // 10 m east of leg 0 step 0, 188.8 m before the step's end
        NavigationProgress progress = tick(21.029, 105.8501);
        assertEquals(21.029, progress.location.getLatitude(), 1e-9);
        assertEquals(105.85, progress.location.getLongitude(), 0);
        assertEquals(2, progress.coordinateIndex);
        assertEquals(0, progress.stepIndex);
        // The 188.8 m left on the step is floored to 180.
        assertEquals(180, progress.stepDistanceRemaining, 0);
        // The route past step 0 adds a further 250 m to the floored step remainder.
        assertEquals(180 + 250, progress.distanceRemaining, 0);
    }

    @Test
    public void stepAndLegAdvanceNearTheirEnds() {
        at(0, 0, 260, 5, 5);
        // With 5 m left on step 0, a fix near its end moves the tracker to step 1.
        assertEquals(1, tick(21.0305, 105.85).stepIndex);

        at(0, 1, 10, 5, 4);
        NavigationProgress progress = tick(21.030698, 105.8524);
        // At 10 m left on the leg the tracker stays on leg 0 and moves to its step 2.
        assertEquals(Arrays.asList(0, 2), Arrays.asList(progress.legIndex, progress.stepIndex));

        // under 10 m the next leg starts and leg 0's arrival step is skipped
        at(0, 1, 9.9, 5, 4);
        progress = tick(21.030698, 105.8524088);
        // Compared with the case above, 9.9 m sits just under the 10 m limit, which switches the
        // outcome to leg 1, step 0.
        assertEquals(Arrays.asList(1, 0), Arrays.asList(progress.legIndex, progress.stepIndex));
    }

    @Test
    public void arrivalOnLastStepOfLastLeg() {
        at(1, 0, 5, 5, 7);
        NavigationProgress progress = tick(21.030698, 105.8562628);
        // On the first tick the tracker steps onto the arrival step but sets no status yet.
        assertEquals(1, progress.stepIndex);
        assertNull(progress.routeStatus);

        progress = tick(21.030698, 105.8562628);
        assertEquals(0, progress.distanceRemaining, 0);
        // A second tick at the same spot marks arrival with zero distance left.
        assertEquals(RouteStatus.ROUTE_ARRIVED, progress.routeStatus);
        // The stop callback fires twice, first with isCanceled false and then with true.
        assertEquals(Arrays.asList(false, true), stops);
    }

    @Test
    public void arrivalStepWithCoordinatesIsNotLeft() {
        JsonObject json = new Gson().toJsonTree(session.route).getAsJsonObject();
        JsonObject arrival = json.getAsJsonArray("legs").get(1).getAsJsonObject().getAsJsonArray("steps").get(1).getAsJsonObject();
        // Adds the end coordinate to the last leg's arrival step through a Gson round trip, so
        // that step has coordinates to snap to.
        arrival.getAsJsonArray("coordinates").add(arrival.get("endCoordinate"));
        // The altered route replaces both the session's route and the tracker connection's route.
        session.route = tracker.connection.route = MFRoute.fromJson(json.toString());
        at(1, 1, 0, 0, 0);
        tick(21.030698, 105.8562628);
        NavigationProgress progress = tick(21.030698, 105.8562628);
        // Even with coordinates on the arrival step, the tracker stays on step 1 and reports
        // arrival.
        assertEquals(1, progress.stepIndex);
        assertEquals(RouteStatus.ROUTE_ARRIVED, progress.routeStatus);
    }
}
