/*
 * Covers the permission screen the navigation activity starts when it cannot navigate: location
 * permission denied, or every location provider off. Each test builds PermissionActivity from the
 * started intent and feeds it permission and activity results by request code. Granting, or
 * turning a provider on, finishes that screen and lets the held navigation start. Cancelling the
 * app-settings dialog finishes the host as well. answer checks the latest dialog's message before
 * pressing a button, and rationale sets the shadow package manager's rationale answer for both
 * permissions.
 */
package vn.tormerel.navigation.map;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import example.HostApp;
import vn.tormerel.navigation.R;
import vn.tormerel.navigation.ui.Map4dNavigationActivity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    /**
     * Fine then coarse location, the order in which the screen requests them and results are
     * passed back.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The navigation activity that started the permission screen, kept to check whether navigation
     * began or the activity finished.
     */
    Map4dNavigationActivity screen;

    @Before
    public void setUp() throws Exception {
        HostApp.setUp();
    }

    /** Launches navigation and opens the screen it asks for. */
    private ActivityController<PermissionActivity> launch() {
        screen = HostApp.launch(HostApp.route("two_legs.json"), true).get();
        // Navigation is held back while the permission screen is pending.
        assertFalse(screen.navigationView.viewModel.isNavigating());
        // The intent the host started is used to build the permission activity and take it through
        // setup.
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
    }

    /** Checks the dialog's message, then presses a button. */
    private void answer(int message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(message), ((TextView) dialog.findViewById(R.id.contentDialog)).getText().toString());
        dialog.findViewById(button).performClick();
    }

    private void rationale(boolean show) {
        for (String name : LOCATION) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, show);
    }

    @After
    public void tearDown() throws Exception {
        HostApp.finish();
    }

    @Test
    public void grantedPermissionStartsHeldNavigation() {
        shadowOf(app).denyPermissions(LOCATION);
        ActivityController<PermissionActivity> permission = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(permission.get()).getLastRequestedPermission();
        // 323 is the request code the screen checks when results come back.
        assertEquals(323, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);
        // Permissions are granted before the result arrives, so a check made while handling it
        // sees them.
        shadowOf(app).grantPermissions(LOCATION);
        permission.get().onRequestPermissionsResult(323, LOCATION, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(permission.get().isFinishing());
        // The permission screen is destroyed before time advances, so the host resumes and starts
        // navigating.
        permission.pause().stop().destroy();
        HostApp.advance(1000);
        assertTrue(screen.navigationView.viewModel.isNavigating());
    }

    @Test
    public void deniedForGoodOffersAppSettingsAndCancelFinishesHost() {
        shadowOf(app).denyPermissions(LOCATION);
        ActivityController<PermissionActivity> permission = launch();
        PermissionActivity activity = permission.get();
        int[] denied = {PERMISSION_DENIED, PERMISSION_DENIED};
        // Denied while the system may still ask: the screen closes without a dialog.
        rationale(true);
        activity.onRequestPermissionsResult(323, LOCATION, denied);
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clears the finishing flag so the later isFinishing check reflects only the cancel
        // button.
        shadowOf(activity).resetIsFinishing();
        rationale(false);
        // Only results for request 323 (permissions) and 23/24 (settings) are the screen's.
        activity.onRequestPermissionsResult(324, LOCATION, denied);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onRequestPermissionsResult(323, LOCATION, denied);
        answer(R.string.location_allow_permission_msg, R.id.confirm_button);
        // Confirming opens this app's details page in system settings under request code 24.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(24, settings.requestCode);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals(app.getPackageName(), settings.intent.getData().getSchemeSpecificPart());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // A result for code 25 is ignored: no new dialog appears.
        activity.onActivityResult(25, 0, null);
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        // Back from the settings still without permission: asked again.
        activity.onActivityResult(24, 0, null);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        answer(R.string.location_allow_permission_msg, R.id.cancel_button);
        assertTrue(activity.isFinishing());
        // Destroying the permission screen lets the host react to the cancel, and it finishes too.
        permission.pause().stop().destroy();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void locationServicesOffOffersLocationSettings() {
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both GPS and network providers are off, so the screen offers location settings.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<PermissionActivity> permission = launch();
        answer(R.string.location_turn_on_location_setting, R.id.confirm_button);
        ShadowActivity.IntentForResult settings = shadowOf(permission.get()).getNextStartedActivityForResult();
        assertEquals(23, settings.requestCode);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.intent.getAction());
        // Back from settings with providers still off: the same dialog is shown again.
        permission.get().onActivityResult(23, 0, null);
        answer(R.string.location_turn_on_location_setting, R.id.confirm_button);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // One enabled provider is enough for the screen to finish and navigation to start.
        permission.get().onActivityResult(23, 0, null);
        assertTrue(permission.get().isFinishing());
        permission.pause().stop().destroy();
        HostApp.advance(1000);
        assertTrue(screen.navigationView.viewModel.isNavigating());
    }
}
