/*
 * Tests how device fixes reach navigation: through the shadow LocationManager into the tracker and
 * the instruction banner, filtered by DeviceLocationSource's better-location rule, and no longer
 * taken once navigation stops. The second test calls selectBetterLocation directly with fixes
 * differing in time and accuracy to pin that rule's thresholds.
 */
package navigation.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import app.navigation.location.NavigationSession;
import example.HostApp;
import vn.tormerel.navigation.ui.NavigationView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceLocationTest {

    /**
     * Every fix shares one longitude, so only latitude, time and accuracy vary.
     */
    private static Location fix(double latitude, long time, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(105.85);
        location.setTime(time);
        location.setAccuracy(accuracy);
        // The location manager spaces updates (1 s apart) by this clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @After
    public void tearDown() throws Exception {
        HostApp.finish();
    }

    @Test
    public void deviceFixesReachTrackerAndScreenUntilStopped() throws Exception {
        HostApp.setUp();
        NavigationView view = HostApp.launch(HostApp.route("two_legs.json"), false).get().navigationView;
        HostApp.advance(1000);
        DeviceLocationSource source = (DeviceLocationSource) view.viewModel.navigationEngine.locationSource;
        NavigationSession session = view.viewModel.navigationEngine.controller.session;
        ShadowLocationManager device = shadowOf(source.locationManager);
        long now = System.currentTimeMillis();
        device.simulateLocation(fix(21.0293, now, 5));
        HostApp.advance(1000);
        assertEquals(21.0293, HostApp.service.navigator.tracker.lastLocation.getLatitude(), 1e-9);
        // At this latitude 150 m of the first step remain.
        assertEquals("150 m", view.instructionView.distanceRemainingText.getText().toString());
        // A newer fix 300 m less accurate loses to the one held.
        Location held = session.lastLocation;
        device.simulateLocation(fix(21.0297, now + 1000, 305));
        HostApp.advance(1000);
        // assertSame: the session still holds that very object, not merely an equal one.
        assertSame(held, session.lastLocation);
        // Once stopped, even a newer, accurate fix leaves the session's location unchanged.
        view.stopNavigation();
        device.simulateLocation(fix(21.0299, now + 2000, 5));
        HostApp.advance(1000);
        assertSame(held, session.lastLocation);
    }

    @Test
    public void betterLocationWeighsAgeThenAccuracy() {
        DeviceLocationSource source = new DeviceLocationSource(RuntimeEnvironment.getApplication());
        // Times are arbitrary milliseconds; only the differences between fixes matter.
        long time = 10_000_000;
        Location held = fix(21.03, time, 50);
        // With nothing held, the candidate wins.
        assertSame(held, source.selectBetterLocation(held, null));
        // More than two minutes apart, age alone decides.
        Location muchNewer = fix(21.03, time + 120_001, 900);
        assertSame(muchNewer, source.selectBetterLocation(muchNewer, held));
        // 120 001 ms older loses even at 1 m accuracy.
        assertSame(held, source.selectBetterLocation(fix(21.03, time - 120_001, 1), held));
        // Within two minutes the more accurate wins, even when older.
        Location accurateOlder = fix(21.03, time - 120_000, 49);
        // Exactly 120 000 ms older still counts as within two minutes, and 49 m beats 50 m.
        assertSame(accurateOlder, source.selectBetterLocation(accurateOlder, held));
        // A newer fix wins unless it is more than 200 m less accurate; a tie keeps the held one.
        Location newer = fix(21.03, time + 1000, 250);
        // 250 against 50 is exactly 200 m worse and still wins; 250.5 is 200.5 m worse and loses.
        assertSame(newer, source.selectBetterLocation(newer, held));
        assertSame(held, source.selectBetterLocation(fix(21.03, time + 1000, 250.5f), held));
        // Same time and accuracy: the held fix stays.
        assertSame(held, source.selectBetterLocation(fix(21.03, time, 50), held));
    }
}
