package vn.tormerel.navigation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import vn.tormerel.navigation.options.NavigationLauncherOptions;

/**
 * Launcher that creates a full-screen drop-in UI with the given route and options.
 */
public class NavigationLauncher {

    /**
     * The simulation flag and access key go through default shared preferences, while the route
     * and optional camera position go through intent extras.
     */
    public static void startNavigation(Activity caller, NavigationLauncherOptions options) {
        // Include preferences read by Map4dNavigationActivity
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(caller).edit();
        preferencesEditor.putBoolean("navigation_view_simulate_route", options.shouldSimulateRoute());
        preferencesEditor.putString("navigation_view_accessKey", options.accessKey());

        // apply() writes asynchronously; the in-memory values are already visible to the activity
        // reading the same preferences.
        preferencesEditor.apply();

        // Inject the route as an EXTRA and begin the activity

        Intent navigationActivity = new Intent(caller, Map4dNavigationActivity.class);
        navigationActivity.putExtra("route", options.directionsRoute());
        // The camera extra is added only when a position was set, so a receiver sees no extra
        // rather than a null one.
        if (options.initialMapCameraPosition() != null) {
            navigationActivity.putExtra("navigation_view_initial_map_position", options.initialMapCameraPosition());
        }
        caller.startActivity(navigationActivity);
    }

    /**
     * Removes any navigated preferences that might currently be set.
     *
     * @param context context is required to get preferences
     */
    public static void cleanUpPreferences(Context context) {
        // Removes only the two keys written by startNavigation; other default preferences are left
        // untouched.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("navigation_view_simulate_route")
                .remove("navigation_view_accessKey")
                .apply();
    }
}
