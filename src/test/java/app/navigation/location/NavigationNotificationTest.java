/*
 * Tests the navigation notification. One trip run end to end through HostApp checks that the
 * service posts it in the foreground, fills it from progress once the app is in the background,
 * and removes it on stop. A second test checks that the tap intent is immutable. A third feeds
 * hand-built RouteProgress values to see which updates alert on the high channel and how the
 * arrival time and arrival text appear. tearDown lets pending speech work reach its player before
 * the next test begins.
 */
package app.navigation.location;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;

import app.navigation.model.RouteProgress;
import app.navigation.model.RouteSegment;
import app.navigation.model.StepProgress;
import example.HostApp;
import vn.tormerel.navigation.R;
import vn.tormerel.navigation.ui.NavigationView;
import vn.tormerel.services.direction.MFRoute;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationNotificationTest {

    /**
     * Updates posted on this channel id count as alerting; anything else counts as quiet.
     */
    static final String HIGH = "NAVIGATION_NOTIFICATION_CHANNEL_HIGH";
    final Context app = RuntimeEnvironment.getApplication();
    final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The app leaves the foreground, its service keeping the process up. */
    private void background() {
        // Only this process is listed, and only at foreground-service importance, so code that
        // reads the running processes sees the app as out of the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private Notification shown() {
        // 5678 is the id the service gives its foreground notification, as the first test asserts;
        // this returns null once the notification is cancelled.
        return shadowOf(manager).getNotification(5678);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int icon(View view) {
        // Reads back the resource id the shadow recorded when the drawable was created, so icons
        // compare as drawable ids.
        return shadowOf(((ImageView) view.findViewById(R.id.maneuverImage)).getDrawable()).getCreatedFromResId();
    }

    @After
    public void tearDown() throws Exception {
        // Waits for in-flight speech calls and queued file tasks, so a clip does not start while
        // the next test is setting up.
        HostApp.finish();
    }

    @Test
    public void foregroundServiceNotificationFollowsTripInBackgroundUntilStopped() throws Exception {
        HostApp.setUp();
        NavigationView view = HostApp.launch(HostApp.route("two_legs.json"), true).get().navigationView;
        HostApp.advance(1000);
        // The notification must be the very object the notification holder's location provider
        // built, not a copy.
        assertEquals(5678, shadowOf(HostApp.service).getLastForegroundNotificationId());
        assertSame(((NavigationNotification) HostApp.service.notificationHolder.locationProvider).notification,
                shadowOf(HostApp.service).getLastForegroundNotification());
        assertEquals(app.getString(R.string.channel_name_high), manager.getNotificationChannel(HIGH).getName());
        // While the app is in the foreground, progress updates leave the content view unset.
        assertNull(shown().contentView); // in the foreground, updates leave it as built
        background();
        HostApp.advance(1000);
        // Applying the RemoteViews inflates a real view tree, so the texts and icon can be read
        // like ordinary views.
        View content = shown().contentView.apply(app, null);
        assertEquals(HIGH, shown().getChannelId());
        // The notification's distance must match the banner's distance text at the same moment.
        assertEquals(view.instructionView.distanceRemainingText.getText().toString(), text(content, R.id.notificationDistanceText));
        assertTrue(text(content, R.id.notificationArrivalText).startsWith(app.getString(R.string.time_arrived)));
        assertEquals("Rẽ phải", text(content, R.id.notificationInstructionText));
        assertEquals(R.drawable.icon_navigation_turn_right, icon(content));
        HostApp.advance(1000);
        // One more second brings a further update that is no longer on the high channel.
        assertNotEquals(HIGH, shown().getChannelId());
        view.stopNavigation();
        // Stopping navigation cancels the notification, so lookup by its id finds nothing.
        assertNull(shown());
    }

    /** Progress on step 0, 1 or 2 of the first leg, as the tracker fills it (duration field = distance left). */
    private static RouteProgress progress(MFRoute route, int step, double distance, double duration) {
        MFRoute.Leg leg = route.getLegs()[0];
        StepProgress stepProgress = new StepProgress(step, 0, 0, leg.getSteps()[step],
                new RouteSegment(null, distance, duration, 0, 0), null, null, leg, distance);
        return new RouteProgress(route, 0, 0, stepProgress, null, null, null, step, 0, distance, 0, 0, null);
    }

    @Test
    public void tapOpensTheAppThroughAnImmutableIntent() {
        // A launcher activity is registered for the app's package, so the notification's intent
        // has a target to resolve to.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = "host.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), launcher);
        assertTrue(new NavigationNotification(app).contentIntent.isImmutable());
    }

    @Test
    public void alertPhasesChannelsAndArrivalText() {
        background();
        MFRoute route = HostApp.route("two_legs.json");
        NavigationNotification notification = new NavigationNotification(app);
        // {step, distance, duration}. The next instruction alerts when first seen, then once at the
        // threshold (half distance + duration, at most 100: 150 m of 400 is over it, 60 of 190 under).
        // One first seen under 120 m alerts only once distance + duration is under 120.
        double[][] updates = {{0, 300, 30}, {0, 150, 250}, {0, 60, 130}, {0, 50, 5}, {1, 110, 20}, {1, 100, 10}, {1, 90, 5}};
        // Tracing the rule: 300+30 is new, so H; 150 is over the 100 cap, so L; 60 is under 95, so
        // H; 50 after the alert gives L; 110+20 is not under 120, so L; 100+10 is, so H; 90 gives
        // L.
        StringBuilder channels = new StringBuilder();
        for (double[] update : updates) {
            notification.onRouteUpdate(progress(route, (int) update[0], update[1], update[2]));
            channels.append(HIGH.equals(shown().getChannelId()) ? 'H' : 'L');
        }
        assertEquals("HLHLLHL", channels.toString());

        // Reading the clock before and after the update brackets the minute boundary; the test
        // accepts either arrival time.
        Calendar before = Calendar.getInstance();
        // Progress on step 2 with 3900 m and 0 s is expected to show arrival 3900 seconds (65
        // minutes) from now, with the finish icon.
        notification.onRouteUpdate(progress(route, 2, 3900, 0));
        Calendar after = Calendar.getInstance();
        View content = shown().contentView.apply(app, null);
        String arrival = text(content, R.id.notificationArrivalText);
        assertTrue(arrival, arrival.equals(arrivalText(before)) || arrival.equals(arrivalText(after)));
        assertEquals(R.drawable.ic_navigation_finish, icon(content));
        // Zero distance left on the last step switches the instruction text to the arrived string.
        notification.onRouteUpdate(progress(route, 2, 0, 0));
        assertEquals(app.getString(R.string.arrived), text(shown().contentView.apply(app, null), R.id.notificationInstructionText));
    }

    /**
     * Adds 3900 s to the calendar passed in, which it changes in place, then formats the hour
     * unpadded and the minute as two digits.
     */
    private String arrivalText(Calendar now) {
        now.add(Calendar.SECOND, 3900);
        return app.getString(R.string.time_arrived) + now.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", now.get(Calendar.MINUTE));
    }
}
