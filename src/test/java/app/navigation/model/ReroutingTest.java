/*
 * Checks rerouting when the device strays from the route. Fixes reach the location source through
 * the shadow LocationManager, or straight through its listener, while simulated time advances. The
 * test watches the session's route and progress, the renderer's markers, and each value of the
 * route-loading flag paired with the reroute banner's visibility. setUp launches the two-leg route
 * with device locations and starts recording only after the first second, so the list holds just
 * what a test triggers. RouteRequester's waypoint list per leg and a refused request are also
 * checked.
 */
package app.navigation.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.navigation.NavigationViewModel;
import app.navigation.location.NavigationSession;
import example.HostApp;
import navigation.location.DeviceLocationSource;
import vn.tormerel.map.annotations.MFMarker;
import vn.tormerel.navigation.ui.NavigationView;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.services.direction.MFRouteOptions;
import vn.tormerel.services.direction.MFWaypoint;
import vn.tormerel.types.MFLocationCoordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: a fix over 30 m off the route brings a new route from it through the waypoints not yet
 * reached, with the reroute banner shown while it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ReroutingTest {

    private final MFRoute route = HostApp.route("two_legs.json");
    /**
     * Fix timestamp in ms, raised by 1000 for each fix so every fix is newer than the last.
     */
    private long time;
    private NavigationView view;
    private NavigationViewModel viewModel;
    /** Each value of the loading flag, with the reroute banner as it is then. */
    private final List<String> loading = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        HostApp.setUp();
        view = HostApp.launch(route, false).get().navigationView;
        viewModel = view.viewModel;
        // Lets the first tracker tick run before the observer is added.
        HostApp.advance(1000);
        viewModel.routeLoadingLiveData.observeForever(value -> loading.add(
                value + (view.instructionView.rerouteLayout.getVisibility() == View.VISIBLE ? " shown" : " hidden")));
        // observeForever delivers the current value at once, so that entry is dropped here.
        loading.clear();
    }

    private Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(time += 1000);
        // Elapsed time from the shadow clock, which HostApp.advance moves forward, so the location
        // manager sees fixes one second apart.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void deliver(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(latitude, longitude));
        // One simulated second per fix lets the manager deliver it and the tracker process it.
        HostApp.advance(1000);
    }

    /** The device reports a fix every ~25 m, one a second, along the given path of lat, lng pairs. */
    private void drive(double... path) {
        // path holds lat, lng pairs, and p points at the latitude of each pair from the second. A
        // 300 m stretch gives ceil(300 / 25) = 12 fixes, each i / 12 of the way along, the last
        // exactly on the pair's end.
        for (int p = 2; p < path.length; p += 2) {
            int count = (int) Math.ceil(new MFLocationCoordinate(path[p - 2], path[p - 1])
                    .distance(new MFLocationCoordinate(path[p], path[p + 1])) / 25);
            for (int i = 1; i <= count; i++) {
                deliver(path[p - 2] + (path[p] - path[p - 2]) * i / count,
                        path[p - 1] + (path[p + 1] - path[p - 1]) * i / count);
            }
        }
    }

    private static String at(MFLocationCoordinate coordinate) {
        return coordinate.getLatitude() + "," + coordinate.getLongitude();
    }

    private static List<String> waypoints(MFRouteOptions options) {
        List<String> list = new ArrayList<>();
        for (MFWaypoint waypoint : options.getWaypoints()) {
            list.add(at(waypoint.getCoordinate()));
        }
        return list;
    }

    @After
    public void tearDown() throws Exception {
        HostApp.finish();
    }

    @Test
    public void offRouteFixOnSecondLegGetsRouteFromItToDestination() {
        NavigationSession session = viewModel.navigationEngine.controller.session;
        // North, then east past the intermediate waypoint, so progress is on leg 1 afterwards.
        drive(21.028, 105.85, 21.030698, 105.85, 21.030698, 105.8524088, 21.030698, 105.8534);
        assertEquals(1, session.progress.legIndex);

        // About 0.0018 degrees, roughly 200 m, north of the eastward road, far beyond 30 m.
        deliver(21.0325, 105.854);
        HostApp.advance(1000);
        assertEquals("[true shown, false hidden]", loading.toString());
        MFRoute rerouted = session.route;
        // The new route runs from the off-route fix straight to the destination; the intermediate
        // waypoint already passed is left out.
        assertEquals("[21.0325,105.854, 21.030833,105.8562628]", waypoints(rerouted.getOptions()).toString());
        assertEquals(0, session.progress.legIndex);
        assertEquals(0, session.progress.stepIndex);
        assertSame(rerouted, view.routeRenderer.route);
        List<String> markers = new ArrayList<>();
        for (MFMarker marker : view.routeRenderer.map.getMarkers()) {
            markers.add(at(marker.getPosition()));
        }
        // The markers are redrawn for the new route: its start marker appears and the old
        // intermediate one is gone.
        assertTrue(markers.contains("21.0325,105.854"));
        assertFalse(markers.contains("21.030698,105.8524088"));
    }

    @Test
    public void remainingWaypointsFollowLegIndex() {
        Location location = fix(21.029, 105.852);
        RouteRequester requester = new RouteRequester(RuntimeEnvironment.getApplication());
        // These progress objects carry only the route and a leg index; the waypoint lists asserted
        // below vary only with that index.
        RouteProgress onFirstLeg = new RouteProgress(route, 0, 0, null, null, null, null, 0, 0, 0, 0, 0, null);
        RouteProgress onSecondLeg = new RouteProgress(route, 1, 0, null, null, null, null, 0, 0, 0, 0, 0, null);
        MFRouteOptions first = requester.buildRouteOptions(location, onFirstLeg).build();
        // On leg 0 the intermediate waypoint stays between the fix and the destination; on leg 1
        // it is dropped. The request asks for Vietnamese.
        assertEquals("[21.029,105.852, 21.030698,105.8524088, 21.030833,105.8562628]", waypoints(first).toString());
        assertEquals("vi", first.getLanguage());
        assertEquals("[21.029,105.852, 21.030833,105.8562628]",
                waypoints(requester.buildRouteOptions(location, onSecondLeg).build()).toString());
    }

    @Test
    public void noNewRequestWithin30mOfLastOffRoutePoint() {
        // Starts on the route so the tracker has an on-route position before the off-route fixes.
        deliver(21.028, 105.85);
        // The stand-in answers at once, so to keep the first route in place, as a slow service
        // would, fixes go straight to the source's listener and the tracker ticks without the main
        // thread: an off-route fix, then 21 m (no request) and 42 m (a request) east of it.
        DeviceLocationSource source = (DeviceLocationSource) viewModel.navigationEngine.locationSource;
        for (double east : new double[] {0, 0.0002, 0.0004}) {
            source.listener.onLocationChanged(fix(21.029, 105.852 + east));
            // Moving the shadow clock one second before each idle gives every fix its own tracker
            // tick.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            shadowOf(HostApp.service.navigator.getLooper()).idle();
        }
        HostApp.advance(1000);
        // Two requests each set loading to true with the banner shown, one for the first off-route
        // fix and one for the 42 m fix. Both answers land when the main thread runs and set it
        // back to false.
        assertEquals("[true shown, true shown, false hidden, false hidden]", loading.toString());
    }

    @Test
    public void errorAnswerKeepsBannerAndRoute() {
        MFRoute shown = viewModel.navigationEngine.controller.session.route;
        // The service refuses the request (the stand-in refuses one waypoint); loading is set after
        // sending, as requestRoute does.
        viewModel.routeController.requester.calculateRoute(new MFRouteOptions.Builder()
                .waypoints(new MFWaypoint[] {route.getOptions().getWaypoints()[0]}), "host-access-key");
        // calculateRoute is called directly, so the flag is set by hand; the later error answer
        // must not clear it.
        viewModel.routeLoadingLiveData.setValue(true);
        HostApp.advance(1000);
        assertEquals(View.VISIBLE, view.instructionView.rerouteLayout.getVisibility());
        assertSame(shown, viewModel.navigationEngine.controller.session.route);
        // The refusal reaches the route engine listener, whose first log line under its tag
        // carries the service's message.
        assertEquals("onRouteRequestError with message: A route needs at least two waypoints",
                ShadowLog.getLogsForTag("RouteEngineListener").get(0).msg);
    }
}
