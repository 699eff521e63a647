/*
 * Robolectric tests for the navigation screen's summary sheet, map controls and formatting
 * helpers. Two tests launch a full Map4dNavigationActivity through HostApp.launch with a simulated
 * two-leg English route. They then advance HostApp time and read the summary texts, step list,
 * recenter, mode and overview buttons and sheet states. One test calls NavUtils.formatTime and
 * formatDistance directly, and another builds a NavigationMapController on a bare map to check
 * route overview fitting and the 3D cut-off at zoom 17. setUp resets LocaleHelper and HostApp
 * before each test and tearDown calls HostApp.finish.
 */
package vn.tormerel.navigation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import app.navigation.LocaleHelper;
import app.navigation.location.NavUtils;
import app.navigation.location.NavigationMapController;
import app.navigation.model.RouteProgress;
import example.HostApp;
import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.map.core.MFCoordinateBounds;
import vn.tormerel.map.core.MFMapView;
import vn.tormerel.map.core.Map4D;
import vn.tormerel.navigation.R;
import vn.tormerel.navigation.ui.summary.SummaryBottomSheet;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.types.MFLocationCoordinate;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SummaryAndControlsTest {

    @Before
    public void setUp() throws Exception {
        LocaleHelper.instance = null;
        HostApp.setUp();
    }

    @After
    public void tearDown() throws Exception {
        HostApp.finish();
    }

    @Test
    public void summaryFollowsProgressAndStepTapMovesCamera() {
        ActivityController<Map4dNavigationActivity> screen = HostApp.launch(HostApp.route("two_legs_en.json"), true);
        NavigationView view = screen.get().navigationView;
        SummaryBottomSheet sheet = view.summaryBottomSheet;
        // Leg 0 is 550 m / 55 s, leg 1 400 m / 40 s: in leg 0 the next leg is added, in leg 1 not.
        HostApp.advance(2000);
        RouteProgress progress = view.viewModel.routeProgress;
        assertEquals(0, progress.getLegIndex());
        // Worked case: leg 0 moves at 550 m / 55 s = 10 m/s, so the remaining time is metres / 10,
        // and leg 1's 400 m and 40 s are added.
        assertSummary(sheet, progress.getDistanceRemaining() + 400, progress.getDistanceRemaining() / 10 + 40);
        // 40 s in total have passed, past leg 0's 55 s minus the progress already made, so the
        // route is now in leg 1.
        HostApp.advance(38000);
        progress = view.viewModel.routeProgress;
        assertEquals(1, progress.getLegIndex());
        assertSummary(sheet, progress.getDistanceRemaining(), progress.getDistanceRemaining() / 10);

        // The step list shows five entries, and entry 1 is rendered as maneuver and formatted
        // distance.
        assertEquals(5, sheet.stepList.getCount());
        assertEquals("Turn right - 250 m", sheet.stepList.getItemAtPosition(1));
        // Tapping a step moves the camera to that step's point at zoom 17 and leaves follow mode,
        // which is followMode 1.
        sheet.stepList.performItemClick(sheet.stepList.getChildAt(1), 1, 1);
        MFCameraPosition camera = view.routeRenderer.map.getCameraPosition();
        assertEquals(new MFLocationCoordinate(21.030698, 105.85), camera.getTarget());
        assertEquals(17, camera.getZoom(), 0);
        assertEquals(1, view.routeRenderer.followMode);
        screen.pause().stop().destroy();
    }

    /**
     * Checks distance and time against the same formatters the sheet uses, and the arrival time
     * against the wall clock.
     */
    private static void assertSummary(SummaryBottomSheet sheet, double metres, double seconds) {
        assertEquals(NavUtils.formatDistance(metres), sheet.distanceText.getText().toString());
        assertEquals(NavUtils.formatTime(sheet.getContext(), seconds), sheet.timeText.getText().toString());
        // The arrival is read from the wall clock when the banner is built, a moment ago.
        long arrival = System.currentTimeMillis() + (long) seconds * 1000;
        String shown = sheet.arrivalText.getText().toString();
        // "%tk:%<tM" gives the hour 0 to 23 without padding and a two-digit minute; the 10 s
        // earlier time is also accepted, in case a minute boundary passed since the banner was
        // built.
        assertTrue(shown, shown.equals("Arrival " + String.format("%tk:%<tM", arrival))
                || shown.equals("Arrival " + String.format("%tk:%<tM", arrival - 10000)));
    }

    @Test
    public void mapControlsAndSheetStates() {
        ActivityController<Map4dNavigationActivity> screen = HostApp.launch(HostApp.route("two_legs_en.json"), true);
        NavigationView view = screen.get().navigationView;
        NavigationMapController renderer = view.routeRenderer;
        HostApp.advance(3000);
        // When collapsed, the sheet peeks exactly the summaryBottomHeight dimension.
        assertEquals(view.getResources().getDimensionPixelSize(R.dimen.summaryBottomHeight), view.summaryBehavior.getPeekHeight());
        // While the camera follows the user the recenter button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view.recenterButton.getVisibility());

        long now = SystemClock.uptimeMillis();
        // A drag from (100, 100) to (140, 160) over 100 ms counts as a user gesture and leaves
        // follow mode.
        view.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 140, 160, 0));
        view.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 140, 160, 0));
        assertEquals(View.VISIBLE, view.recenterButton.getVisibility());
        assertEquals(1, renderer.followMode);
        // Out of follow mode the camera stays where the finger left it; recentered, it follows again.
        MFLocationCoordinate dragged = renderer.map.getCameraPosition().getTarget();
        HostApp.advance(2000);
        assertEquals(dragged, renderer.map.getCameraPosition().getTarget());

        // Recenter hides the button and puts the camera back into follow mode, 0.
        view.recenterButton.performClick();
        assertEquals(View.INVISIBLE, view.recenterButton.getVisibility());
        assertEquals(0, renderer.followMode);
        HostApp.advance(2000);
        assertNotEquals(dragged, renderer.map.getCameraPosition().getTarget());
        // Expanding and collapsing the sheet while following leaves the button GONE rather than
        // INVISIBLE.
        sheet(view, STATE_EXPANDED);
        sheet(view, STATE_COLLAPSED);
        assertEquals(View.GONE, view.recenterButton.getVisibility());

        // Turning 3D on swaps the button's icon to the 2D one, which offers the way back.
        view.modeButton.performClick();
        assertTrue(renderer.map.is3DMode());
        assertEquals(R.drawable.ic_2d_mode_btn, shadowOf(view.modeButton.getDrawable()).getCreatedFromResId());

        // The overview leaves follow mode and shows recenter; the camera must match the fit of
        // every route coordinate with paddings 10, 96, 10 and 96.
        view.routeOverviewButton.performClick();
        assertEquals(View.VISIBLE, view.recenterButton.getVisibility());
        assertEquals(1, renderer.followMode);
        MFCoordinateBounds.Builder bounds = MFCoordinateBounds.builder();
        for (MFLocationCoordinate point : NavUtils.getRouteCoordinates(renderer.route)) {
            bounds.include(point);
        }
        MFCameraPosition fitted = renderer.map.getCameraPositionForBounds(bounds.build(), 10, 96, 10, 96);
        assertEquals(fitted.getTarget(), renderer.map.getCameraPosition().getTarget());
        assertEquals(fitted.getZoom(), renderer.map.getCameraPosition().getZoom(), 1e-9);
        // The fitted zoom is below 17, so 3D is switched off.
        assertFalse(renderer.map.is3DMode());
        // With 3D off the icon returns to the 3D one.
        assertEquals(R.drawable.ic_3d_mode_btn, shadowOf(view.modeButton.getDrawable()).getCreatedFromResId());

        // Out of follow mode, expanding the sheet hides recenter and collapsing it shows it again.
        sheet(view, STATE_EXPANDED);
        assertEquals(View.GONE, view.recenterButton.getVisibility());
        sheet(view, STATE_COLLAPSED);
        assertEquals(View.VISIBLE, view.recenterButton.getVisibility());

        view.cancelButton.performClick();
        // Cancel on the drop-in screen finishes the activity.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /**
     * Sets the state, gives the sheet 1 s to settle, then asserts it reached that state.
     */
    private static void sheet(NavigationView view, int state) {
        view.summaryBehavior.setState(state);
        HostApp.advance(1000);
        assertEquals(state, view.summaryBehavior.getState());
    }

    @Test
    public void timeAndDistanceFormats() {
        Configuration english = new Configuration();
        english.setLocale(Locale.ENGLISH);
        Context en = RuntimeEnvironment.getApplication().createConfigurationContext(english);
        // Worked case: 86400 + 3600 + 61 s is 1 day, 1 hour and 61 s, shown as 1 min, with the
        // leftover second dropped.
        assertEquals("1 day 1 hr 1 min", NavUtils.formatTime(en, 86400 + 3600 + 61));
        // A zero minute part is left out entirely.
        assertEquals("2 days 3 hr", NavUtils.formatTime(en, 2 * 86400 + 3 * 3600 + 20));
        // 90 s shows as 2 min, while 89 s and 45 s show as 1 min.
        assertEquals("2 min", NavUtils.formatTime(en, 90));
        assertEquals("1 min", NavUtils.formatTime(en, 89));
        assertEquals("1 min", NavUtils.formatTime(en, 45));
        // Below a point between 29.9 and 45 s, whole seconds are shown, with 29.9 becoming 29.
        assertEquals("29 sec", NavUtils.formatTime(en, 29.9));
        // Zero and negative times both show as "0 min".
        assertEquals("0 min", NavUtils.formatTime(en, 0));
        assertEquals("0 min", NavUtils.formatTime(en, -5));

        // formatDistance follows the default locale, so it is changed here and restored in finally
        // for the other tests.
        Locale original = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            // Metres are whole, 849.6 becoming 850, and kilometres have one decimal, 12345
            // becoming 12.3.
            assertEquals("850 m", NavUtils.formatDistance(849.6));
            assertEquals("1.5 km", NavUtils.formatDistance(1500));
            assertEquals("12.3 km", NavUtils.formatDistance(12345));
            assertEquals("0 m", NavUtils.formatDistance(0));
            assertEquals("0 m", NavUtils.formatDistance(-3));
            Locale.setDefault(new Locale("vi"));
            // The Vietnamese locale uses a decimal comma.
            assertEquals("1,5 km", NavUtils.formatDistance(1500));
        } finally {
            Locale.setDefault(original);
        }
    }

    @Test
    public void overviewFitsWithRoomOrCentresOnOnePointAnd3DCutOff() {
        // A plain activity with a bare MFMapView, with no navigation screen involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MFMapView mapView = new MFMapView(activity, null);
        // A one-element array lets the async callback hand the map out of the lambda.
        Map4D[] map = new Map4D[1];
        mapView.getMapAsync(ready -> map[0] = ready);
        // Gives the getMapAsync callback time to run before map[0] is used.
        HostApp.advance(100);
        NavigationMapController renderer = new NavigationMapController(activity, mapView, map[0]);

        // A north-south route is fitted in the height left by the 96 dp banner and the 96 dp sheet.
        renderer.route = MFRoute.fromJson("{\"legs\":[{\"steps\":[{\"coordinates\":[{\"latitude\":21.0,\"longitude\":105.85}]}],"
                + "\"endCoordinate\":{\"latitude\":21.01,\"longitude\":105.85}}]}");
        // Both points are used: the step's coordinate and the leg's endCoordinate.
        renderer.showRouteOverview();
        MFCoordinateBounds.Builder bounds = MFCoordinateBounds.builder();
        bounds.include(new MFLocationCoordinate(21.0, 105.85)).include(new MFLocationCoordinate(21.01, 105.85));
        assertEquals(map[0].getCameraPositionForBounds(bounds.build(), 10, 96, 10, 96).getZoom(), map[0].getCameraPosition().getZoom(), 1e-9);
        // With no step coordinates, only the end point remains; the camera centres on it and
        // leaves follow mode.
        renderer.route = MFRoute.fromJson("{\"legs\":[{\"steps\":[],\"endCoordinate\":{\"latitude\":21.03,\"longitude\":105.85}}]}");
        renderer.showRouteOverview();
        assertEquals(1, renderer.followMode);
        assertEquals(new MFLocationCoordinate(21.03, 105.85), map[0].getCameraPosition().getTarget());
        // With no legs there is nothing to show, and the camera stays where the previous overview
        // put it.
        renderer.route = MFRoute.fromJson("{\"legs\":[]}");
        renderer.showRouteOverview();
        assertEquals(new MFLocationCoordinate(21.03, 105.85), map[0].getCameraPosition().getTarget());

        map[0].enable3DMode(true);
        // At exactly zoom 17, 3D stays on.
        renderer.disable3DIfZoomedOut(new MFCameraPosition.Builder().target(new MFLocationCoordinate(0, 0)).zoom(17).build());
        assertTrue(map[0].is3DMode());
        // At 16.9, 3D is switched off.
        renderer.disable3DIfZoomedOut(new MFCameraPosition.Builder().target(new MFLocationCoordinate(0, 0)).zoom(16.9).build());
        assertFalse(map[0].is3DMode());
    }
}
