package vn.tormerel.navigation.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import vn.tormerel.navigation.R;
import vn.tormerel.navigation.options.NavigationViewOptions;

/**
 * Activity that contains the NavigationView.
 * <p>
 * This Activity is used when {@link NavigationLauncher} is used
 * to prompt a drop-in UI navigation session.
 */
@SuppressWarnings("WeakerAccess")
public class Map4dNavigationActivity extends AppCompatActivity implements OnNavigationReadyCallback, NavigationListener {

    public NavigationView navigationView;

    /**
     * The navigation view's state is written before the superclass saves its own state into the
     * same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        navigationView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        navigationView = findViewById(R.id.navigationView);
        // onCreate must run before initialize, which later triggers onNavigationReady via this
        // callback.
        navigationView.onCreate(savedInstanceState);
        navigationView.initialize(this);
    }

    @Override
    public void onDestroy() {
        navigationView.onDestroy();
        // Clears the launcher preferences so a later launch cannot reuse this session's simulation
        // flag or key; the screen recreated after a configuration change still reads them.
        if (!isChangingConfigurations()) {
            NavigationLauncher.cleanUpPreferences(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        navigationView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        navigationView.onResume();
    }

    @Override
    public void onPause() {
        navigationView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        navigationView.onStop();
        super.onStop();
    }

    @SuppressWarnings( {"MissingPermission"})
    @Override
    public void onNavigationReady(boolean isRunning) {
        NavigationViewOptions.Builder optionsBuilder = NavigationViewOptions.builder();
        optionsBuilder.navigationListener(this);
        // The route comes from the "route" extra put by NavigationLauncher; the initial camera
        // extra is not read here.
        optionsBuilder.directionsRoute(getIntent().getParcelableExtra("route"));

        // Simulation setting and access key come from the preferences written by NavigationLauncher.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false if the preference is missing, unlike the launcher builder, which
        // defaults to true.
        optionsBuilder.shouldSimulateRoute(prefs.getBoolean("navigation_view_simulate_route", false));

        String accessKey = prefs.getString("navigation_view_accessKey", "");
        if (!accessKey.isEmpty()) {
            optionsBuilder.accessKey(accessKey);
        }

        navigationView.startNavigation(optionsBuilder.build());
    }

    @Override
    public void onCancelNavigation() {
        finish();
    }

    @Override
    public void onNavigationStart() {

    }

    @Override
    public void onNavigationRunning() {

    }

    @Override
    public void onNavigationFinished() {

    }
}
