/*
 * Tests the drop-in navigation activity end to end on a simulated route. Launch draws markers,
 * camera and route lines, and destroying the screen removes the launcher's preference keys. The
 * view pauses while backgrounded and keeps its settings across recreation. The simulated source
 * moves the fix marker and camera along a path split into points about 10 m apart, the banner
 * follows each step, and the trip runs through every step to arrival. launch mutes right after
 * starting; setUp resets the LocaleHelper singleton and installs a media info provider before
 * HostApp.setUp.
 */
package vn.tormerel.navigation.ui;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.navigation.LocaleHelper;
import app.navigation.NavigationViewModel;
import app.navigation.location.NavUtils;
import app.navigation.location.NavigationSession;
import app.navigation.model.RouteStatus;
import example.HostApp;
import navigation.location.SimulatedLocationSource;
import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.map.core.Map4D;
import vn.tormerel.navigation.R;
import vn.tormerel.navigation.options.NavigationViewOptions;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.types.MFLocationCoordinate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DropInNavigationTest {

    private final MFRoute route = HostApp.route("two_legs.json");
    private ActivityController<Map4dNavigationActivity> screen;
    private NavigationView view;

    @Before
    public void setUp() throws Exception {
        // Static singleton reset so a locale chosen in an earlier test does not carry over.
        LocaleHelper.instance = null;
        // a clip an earlier test left downloading may reach this test's first idle
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        HostApp.setUp();
    }

    private NavigationSession launch() {
        screen = HostApp.launch(route, true);
        view = screen.get().navigationView;
        // muted, so no clip is left downloading for a later test
        view.muteButton.performClick();
        // Tests read progress straight from this session.
        return view.viewModel.navigationEngine.controller.session;
    }

    @After
    public void tearDown() throws Exception {
        HostApp.finish();
    }

    @Test
    public void launchDrawsRouteOnFirstWaypointAndCleansPreferences() {
        launch();
        Map4D map = view.routeRenderer.map;
        MFLocationCoordinate[] snapped = route.getSnappedCoordinates();
        List<MFLocationCoordinate> markers = new ArrayList<>();
        map.getMarkers().forEach(marker -> markers.add(marker.getPosition()));
        // intermediate, start, destination, last waypoint; then the direction marker
        assertEquals(Arrays.asList(snapped[1], snapped[0], snapped[2],
                route.getOptions().getWaypoints()[2].getCoordinate()), markers.subList(0, 4));
        // Camera positions are compared by the bytes each writes to a Parcel: target on the first
        // waypoint, tilt 40, the rest as the builder leaves it.
        assertArrayEquals(bytes(new MFCameraPosition.Builder()
                .target(route.getOptions().getWaypoints()[0].getCoordinate()).tilt(40).build()),
                bytes(map.getCameraPosition()));
        assertTrue(view.viewModel.navigationEngine.locationSource instanceof SimulatedLocationSource);
        assertEquals("host-access-key", view.viewModel.routeController.accessKey);

        HostApp.advance(2000);
        // Two polylines: one in strokeRouteColor drawn first, then one in routeColor above it.
        assertEquals(2, map.getPolylines().size());
        assertEquals(ContextCompat.getColor(view.getContext(), R.color.strokeRouteColor), map.getPolylines().get(0).getColor());
        assertEquals(ContextCompat.getColor(view.getContext(), R.color.routeColor), map.getPolylines().get(1).getColor());

        // After the screen is destroyed, neither the simulate flag nor the access key stays in the
        // default preferences.
        screen.pause().stop().destroy();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertFalse(preferences.contains("navigation_view_simulate_route"));
        assertFalse(preferences.contains("navigation_view_accessKey"));
    }

    @Test
    public void leavingPausesTheViewAndRotationKeepsTheLauncherSettings() {
        NavigationSession session = launch();
        HostApp.advance(2000);
        TextView distance = view.instructionView.distanceRemainingText;
        screen.pause().stop();
        String shown = distance.getText().toString();
        HostApp.advance(3000);
        // in the background the trip goes on and the banner waits
        assertEquals(shown, distance.getText().toString());
        // The session's progress moved on meanwhile, so the banner is out of date until resume.
        assertNotEquals(shown, NavUtils.formatDistance(session.progress.stepDistanceRemaining));
        screen.start().resume();
        // Resuming refreshes the banner at once to the session's current distance.
        assertEquals(NavUtils.formatDistance(session.progress.stepDistanceRemaining), distance.getText().toString());

        // Recreation through the shared helper; the new view model must still get the launcher's
        // access key.
        EmbeddedNavigationViewTest.recreate(screen);
        assertEquals("host-access-key", screen.get().navigationView.viewModel.routeController.accessKey);
    }

    private static byte[] bytes(MFCameraPosition position) {
        Parcel parcel = Parcel.obtain();
        position.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Test
    public void simulatedDriveMovesFixMarkerAndCamera() {
        NavigationSession session = launch();
        SimulatedLocationSource source = (SimulatedLocationSource) view.viewModel.navigationEngine.locationSource;
        List<MFLocationCoordinate> path = source.pathCoordinates;
        // 960 m of route, a point every ~10 m, ending on the route's end
        assertEquals(96, path.size());
        assertEquals(route.getLegs()[1].getEndCoordinate(), path.get(95));

        HostApp.advance(2000);
        // stepIndex is the index into pathCoordinates of the point last reported.
        int fixes = source.stepIndex;
        double stepLeft = session.progress.stepDistanceRemaining;
        MFLocationCoordinate marker = view.routeRenderer.directionMarker.getPosition();
        MFLocationCoordinate camera = view.routeRenderer.map.getCameraPosition().getTarget();
        HostApp.advance(10000);
        // 10 s at a fix per 667 ms
        assertTrue(source.stepIndex - fixes == 14 || source.stepIndex - fixes == 15);
        assertEquals(path.get(source.stepIndex).getLatitude(), session.lastLocation.getLatitude(), 0);
        // More than 100 m of the step covered in those 10 s, and marker and camera both moved over
        // 0.001 degrees north.
        assertTrue(session.progress.stepDistanceRemaining < stepLeft - 100);
        assertTrue(view.routeRenderer.directionMarker.getPosition().getLatitude() > marker.getLatitude() + 0.001);
        assertTrue(view.routeRenderer.map.getCameraPosition().getTarget().getLatitude() > camera.getLatitude() + 0.001);
        assertEquals(18, view.routeRenderer.map.getCameraPosition().getZoom(), 0);
    }

    @Test
    public void bannerShowsNextInstructionStreetIconAndDistance() {
        NavigationSession session = launch();
        HostApp.advance(3000);
        assertBanner(session, "Rẽ phải", "Hàng Bài", R.drawable.icon_navigation_turn_right);
        assertTrue(session.progress.stepDistanceRemaining > 0);
        // Up to 30 simulated seconds, until the trip leaves step 0.
        for (int i = 0; i < 30 && session.progress.stepIndex == 0; i++) {
            HostApp.advance(1000);
        }
        assertBanner(session, "Đến điểm đến", "Tràng Tiền", R.drawable.ic_navigation_finish);
    }

    private void assertBanner(NavigationSession session, String instruction, String street, int icon) {
        InstructionView banner = view.instructionView;
        assertEquals(instruction, banner.instructionText.getText().toString());
        assertEquals(street, banner.streetName.getText().toString());
        assertEquals(icon, shadowOf(banner.maneuverView.getDrawable()).getCreatedFromResId());
        assertEquals(NavUtils.formatDistance(session.progress.stepDistanceRemaining), banner.distanceRemainingText.getText().toString());
    }

    @Test
    public void tripAdvancesStepsAndLegsThenFinishes() {
        NavigationSession session = launch();
        List<String> events = new ArrayList<>();
        // Only the finish event is recorded; the other callbacks are left empty.
        view.navigationRunner.navigationListener = new NavigationListener() {
            public void onNavigationStart() { }

            public void onNavigationRunning() { }

            public void onNavigationFinished() {
                events.add("finished");
            }

            public void onCancelNavigation() { }
        };
        String at = "";
        for (int i = 0; i < 120 && view.viewModel.isNavigating(); i++) {
            HostApp.advance(1000);
            // Adds each leg:step pair once, when it first differs from the previous one.
            if (!at.equals(session.progress.legIndex + ":" + session.progress.stepIndex)) {
                events.add(at = session.progress.legIndex + ":" + session.progress.stepIndex);
            }
        }
        // the arrival step of leg 0 is skipped
        assertEquals(Arrays.asList("0:0", "0:1", "1:0", "1:1", "finished"), events);
        assertEquals(RouteStatus.ROUTE_ARRIVED, session.progress.routeStatus);
    }

    @Test
    public void viewModelSplitsRouteIntoTenMetrePoints() {
        // segments of 5 m, 28.9 m and 10.008 m along one meridian; under 10.105 m only the start is kept
        MFRoute line = MFRoute.fromJson("{legs:[{endCoordinate:{latitude:21.000395,longitude:105},steps:[{coordinates:"
                + "[{latitude:21,longitude:105},{latitude:21.000045,longitude:105},{latitude:21.000305,longitude:105}]}]}]}");
        // A bare view model, no screen: startNavigation with simulation on gives it a
        // SimulatedLocationSource whose path can be read at once.
        NavigationViewModel model = new NavigationViewModel(RuntimeEnvironment.getApplication());
        model.startNavigation(NavigationViewOptions.builder().directionsRoute(line).shouldSimulateRoute(true)
                .accessKey("key").build());
        List<MFLocationCoordinate> path = ((SimulatedLocationSource) model.navigationEngine.locationSource).pathCoordinates;
        // 21.000045 ends the 5 m segment; the 28.9 m one gets points 0.00009 degrees (about 10 m)
        // apart at .000135 and .000225 before its end at .000305, and the leg's end coordinate
        // closes the path.
        assertArrayEquals(new double[] {21, 21.000045, 21.000135, 21.000225, 21.000305, 21.000395},
                path.stream().mapToDouble(MFLocationCoordinate::getLatitude).toArray(), 1e-6);
    }
}
