/*
 * Hosts the navigation screen: a map, an instruction view, a summary bottom sheet and control
 * buttons, and is the lifecycle owner and map-ready callback for them. The host activity must be a
 * FragmentActivity and forwards its lifecycle calls here; onCreate builds the lifecycle registry
 * that later observers attach to, so it must come first. initialize asks for the map, and
 * onMapReady builds the map controller that the drawing and camera methods use. startNavigation
 * may detour through a permission screen and come back through onRequestBack, then starts the
 * runner and the ViewModel, whose updates return through NavigationViewSubscriber to drawRoute,
 * resumeCamera and updateNavigationMap.
 */
package vn.tormerel.navigation.ui;

import navigation.view.NavigationRunner;
import app.navigation.listener.Mode3DClickListener;
import app.navigation.listener.RecenterClickListener;
import app.navigation.listener.OverviewClickListener;
import app.navigation.location.NavUtils;
import app.navigation.location.PolylineColorAnimator;
import app.navigation.location.NavigationConfig;
import app.navigation.location.NavigationMapController;
import app.navigation.LocaleHelper;
import app.navigation.NavigationViewListener;
import app.navigation.NavigationState;
import app.navigation.NavigationViewModel;
import app.navigation.NavigationSheetCallback;
import internal.navigation.core.ui.summary.step.StepHandler;
import app.navigation.listener.CancelClickListener;
import app.navigation.listener.MuteClickListener;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.tormerel.map.annotations.MFMarker;
import vn.tormerel.map.annotations.MFMarkerOptions;
import vn.tormerel.map.annotations.MFPolylineOptions;
import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.map.camera.MFCameraUpdateFactory;
import vn.tormerel.map.core.MFMapView;
import vn.tormerel.map.core.MFSwitchMode;
import vn.tormerel.map.core.Map4D;
import vn.tormerel.map.core.OnMapReadyCallback;
import vn.tormerel.navigation.R;
import vn.tormerel.navigation.map.PermissionActivity;
import vn.tormerel.navigation.map.PermissionManager;
import vn.tormerel.navigation.options.NavigationViewOptions;
import vn.tormerel.navigation.ui.summary.SummaryBottomSheet;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.services.direction.MFWaypoint;
import vn.tormerel.types.MFLocationCoordinate;

public class NavigationView extends CoordinatorLayout implements LifecycleOwner, OnMapReadyCallback, NavigationViewListener, PermissionManager.PermissionCallback {

    public MFMapView mapView;
    public Button recenterButton;
    public SummaryBottomSheet summaryBottomSheet;
    public BottomSheetBehavior summaryBehavior;
    public InstructionView instructionView;
    public ImageButton routeOverviewButton;
    public ImageButton cancelButton;
    public ImageButton modeButton;
    public ImageButton muteButton;

    public NavigationState presenter;
    public NavigationViewModel viewModel;
    public NavigationMapController routeRenderer;
    public NavigationRunner navigationRunner;

    public StepHandler stepHandler;

    public LifecycleRegistry lifecycleRegistry;
    public OnNavigationReadyCallback navigationReadyCallback;

    /**
     * Set only at the end of onMapReady; initialize checks it to answer at once instead of asking
     * for the map again.
     */
    public boolean mapReady;
    /**
     * Guards the one-time attachment of click listeners, sheet callback, bindings and subscriber
     * in startNavigation.
     */
    public boolean listenersAttached;

    /**
     * Options held while the permission screen is open; onRequestBack replays them through
     * startNavigation.
     */
    public NavigationViewOptions pendingOptions = null;

    public NavigationView(@NonNull Context context) {
        this(context, null);
    }

    public NavigationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NavigationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Localization runs before inflate so the layout is inflated from the localized context;
        // startNavigation writes this key and onDestroy removes it, falling back to "vi" when
        // absent.
        LocaleHelper localeHelper = LocaleHelper.getInstance(context);
        String languageCode = localeHelper.preferences.getString("language_key", "vi");

        Context ctx = context.getApplicationContext();
        // The application context is localized separately only when it differs from the given
        // context, so one context is not handled twice.
        if (ctx != context)
            localeHelper.createLocalizedContext(ctx, languageCode);
        localeHelper.createLocalizedContext(context, languageCode);


        inflate(getContext(), R.layout.navigation_view_layout, this);
        mapView = findViewById(R.id.navigationMapView);
        recenterButton = findViewById(R.id.recenterBtn);
        summaryBottomSheet = findViewById(R.id.summaryBottomSheet);
        summaryBehavior = BottomSheetBehavior.from(summaryBottomSheet);
        instructionView = findViewById(R.id.instructionView);
        routeOverviewButton = findViewById(R.id.routeOverviewBtn);
        cancelButton = findViewById(R.id.cancelBtn);
        modeButton = findViewById(R.id.modeBtn);
        muteButton = findViewById(R.id.muteButton);


        try {
            // The ViewModel is scoped to the hosting activity, so a view rebuilt after a
            // configuration change gets the same instance; any other context type fails the cast
            // and is rethrown with a clearer message.
            viewModel = ViewModelProviders.of((FragmentActivity) getContext())
                    .get(NavigationViewModel.class);
        } catch (ClassCastException exception) {
            throw new ClassCastException("Please ensure that the provided Context is a valid FragmentActivity");
        }

        presenter = new NavigationState(this);
        stepHandler = new StepHandler(presenter, getContext());
        navigationRunner = new NavigationRunner();

        // The runner gets the ViewModel's navigation events before any route starts.
        viewModel.setNavigationListener(navigationRunner);

    }

    public void onSaveInstanceState(Bundle outState) {
        // Saved under a string-resource key; onCreate reads the same key back into
        // presenter.routeShown.
        outState.putBoolean(getContext().getString(R.string.navigation_running), viewModel.isNavigating());
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            boolean isRunning = savedInstanceState.getBoolean(getContext().getString(R.string.navigation_running));
            // With routeShown set, the subscriber either keeps the route overview or restores the
            // follow camera on the next location.
            presenter.routeShown = isRunning;
        }
        // The registry exists only from here, so getLifecycle returns null before onCreate;
        // startNavigation registers the subscriber on it and must come later.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        // The screen stays on while this view lives; onDestroy clears the same flag.
        try {
            ((FragmentActivity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (ClassCastException exception) {
            throw new ClassCastException("Please ensure that the provided Context is a valid FragmentActivity");
        }
    }

    public void onDestroy() {
        boolean isChangingConfigurations = false;
        try {
            isChangingConfigurations = ((FragmentActivity) getContext()).isChangingConfigurations();
        } catch (ClassCastException exception) {
            throw new ClassCastException("Please ensure that the provided Context is a valid FragmentActivity");
        }
        // Only a real finish drops the saved language and the LocaleHelper singleton; during a
        // configuration change both stay, so the rebuilt view's constructor reads the same
        // language.
        if (!isChangingConfigurations) {
            LocaleHelper.getInstance(getContext()).preferences.edit().remove("language_key").commit();
            LocaleHelper.instance = null;
        }

        viewModel.resetNavigation(isChangingConfigurations);

        // Animators are cancelled and polylines cleared before the controller is dropped; the null
        // guards in the camera and drawing methods then turn later calls into no-ops.
        routeRenderer.positionAnimator.cancel();
        routeRenderer.bearingAnimator.cancel();
        routeRenderer.clearPolylines();
        routeRenderer = null;

        mapView.onDestroy();
        try {
            ((FragmentActivity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (ClassCastException exception) {
            throw new ClassCastException("Please ensure that the provided Context is a valid FragmentActivity");
        }
        // Moving to DESTROYED last fires the subscriber's ON_DESTROY handler, which removes its
        // LiveData observers.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    public void onStart() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    public void onResume() {
        mapView.onResume();
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    public void onPause() {
        mapView.onPause();
        // Going back to STARTED, not CREATED, keeps LiveData observers active while paused.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    /**
     * The view's observers wait in the background; onStart hands them the latest values.
     */
    public void onStop() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    public void initialize(OnNavigationReadyCallback callback) {
        // Stored so onMapReady can call it when the map arrives; if the map is already ready it is
        // called at once with true.
        navigationReadyCallback = callback;
        if (!mapReady) {
            mapView.getMapAsync(this);
        } else {
            callback.onNavigationReady(true);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onMapReady(Map4D map4D) {
        // The controller is built before the callback runs, since a caller that starts navigation
        // from the callback needs it for the camera.
        routeRenderer = new NavigationMapController(getContext(), mapView, map4D);
        navigationReadyCallback.onNavigationReady(true);
        map4D.setSwitchMode(MFSwitchMode.Manual);
        // Keeps the mode button icon and presenter.cameraLocked in step with the map's tilt state.
        map4D.setOnMapModeChange(new Map4D.OnMapModeChangeListener() {
            @Override
            public void onMapModeChange(boolean tiltEnabled) {
                if (tiltEnabled) {
                    modeButton.setImageResource(R.drawable.ic_2d_mode_btn);
                } else {
                    modeButton.setImageResource(R.drawable.ic_3d_mode_btn);
                }
                presenter.cameraLocked = tiltEnabled;
            }
        });
        map4D.setOnCameraMoveStartedListener(new Map4D.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Only start reason 1 shows the recenter button, which also sets follow mode 1;
                // other reasons leave things as they are.
                if (i == 1) {
                    showRecenterBtn();
                }
            }
        });
        mapReady = true;
    }

    public void startNavigation(NavigationViewOptions options) {
        // Both checks store the options and return before anything starts: missing permissions
        // request fine and coarse location together, while a disabled location service opens the
        // permission screen with an empty permission list.
        if (!hasLocationPermission()) {
            pendingOptions = options;
            startPermissionActivity(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }
        if (!isLocationEnabled()) {
            pendingOptions = options;
            startPermissionActivity();
            return;
        }
        //set camera start
        MFWaypoint[] waypoints = options.directionsRoute().getOptions().getWaypoints();
        // The camera jumps to the first waypoint at tilt 40, after disable3DIfZoomedOut sees the
        // same position; with no waypoints it stays where it was.
        if (waypoints.length > 0) {
            MFCameraPosition cameraPosition = new MFCameraPosition.Builder()
                    .target(waypoints[0].getCoordinate())
                    .tilt(40.0)
                    .build();
            routeRenderer.disable3DIfZoomedOut(cameraPosition);
            routeRenderer.map.moveCamera(MFCameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        //set recenter btn title base on language
        // As in the view model, only "en" is taken as it is; anything else or nothing gives "vi".
        String language = "en".equals(options.directionsRoute().getOptions().getLanguage()) ? "en" : "vi";

        LocaleHelper localeHelper = LocaleHelper.getInstance(getContext());
        Context context = getContext();
        // commit writes the language synchronously, so a view rebuilt after a configuration change
        // reads it in its constructor; both contexts are then relocalized before the recenter text
        // is read.
        localeHelper.preferences.edit().putString("language_key", language).commit();
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != context)
            localeHelper.createLocalizedContext(applicationContext, language);
        localeHelper.createLocalizedContext(context, language);
        String recenter = getContext().getString(R.string.recenter);
        recenterButton.setText(recenter);

        // The runner starts before the ViewModel so it is ready for the events the ViewModel
        // emits.
        navigationRunner.startNavigation(options, viewModel);
        viewModel.startNavigation(options);

        // Listeners and the subscriber are attached once; a second startNavigation only restarts
        // the runner without duplicating observers.
        if (!listenersAttached) {
            recenterButton.setOnClickListener(new RecenterClickListener(presenter));
            routeOverviewButton.setOnClickListener(new OverviewClickListener(presenter));
            cancelButton.setOnClickListener(new CancelClickListener(navigationRunner));
            modeButton.setOnClickListener(new Mode3DClickListener(presenter));
            muteButton.setOnClickListener(new MuteClickListener(presenter));
            summaryBehavior.addBottomSheetCallback(new NavigationSheetCallback(this));
            // The instruction view and summary sheet bind to the same ViewModel; the summary also
            // gets the step handler that shares the presenter.
            instructionView.bind(this, viewModel);
            summaryBottomSheet.bind(this, viewModel, stepHandler);

            // The subscriber registers on this view's lifecycle in its constructor, which is why
            // onCreate must already have run.
            NavigationViewSubscriber subscriber = new NavigationViewSubscriber(this, viewModel, presenter);
            subscriber.subscribe();
            this.listenersAttached = true;
        }
    }

    public void stopNavigation() {
        // Way name visibility is turned off through the presenter's view before the ViewModel
        // clears the route.
        presenter.view.updateWayNameVisibility(false);
        viewModel.clearRoute();
    }

    @Override
    public boolean isRecenterButtonVisible() {
        // The subscriber uses this to choose between the route overview and following the user.
        return recenterButton.getVisibility() == View.VISIBLE;
    }

    public boolean isSummaryBottomSheetHidden() {
        return false;
    }

    public void setSummaryBehaviorState(int state) {
        summaryBehavior.setState(state);
    }

    public void resetCameraPosition() {
        if (routeRenderer != null) {
            routeRenderer.setFollowMode(0);
        }
    }

    public void updateCameraRouteOverview() {
        if (routeRenderer != null) {
            routeRenderer.showRouteOverview();
        }
    }

    public void enableOverviewMode(boolean enable) {
        // Entering overview shows the recenter button and then the whole route; leaving hides the
        // button and returns to follow mode 0, as resetCameraPosition does.
        if (routeRenderer != null) {
            if (enable) {
                showRecenterBtn();
                routeRenderer.showRouteOverview();
            } else {
                hideRecenterBtn();
                routeRenderer.setFollowMode(0);
            }
        }
    }

    public void change3DMode(boolean tilt) {
        if (routeRenderer != null) {
            routeRenderer.map.enable3DMode(tilt);
        }
    }

    public final boolean hasLocationPermission() {
        // Both fine and coarse location must be granted; either missing gives false and sends
        // startNavigation to the permission screen.
        return PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PermissionChecker.PERMISSION_GRANTED;
    }

    public final boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            // GPS is asked first and, when on, decides alone; the network provider is asked only
            // when GPS is off, so GPS off and network on gives true. Any exception from either
            // query counts as unavailable.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            return false;
        }

        if (gps_enabled) {
            return true;
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            return false;
        }

        if (!gps_enabled && !network_enabled) {
            return false;
        } else {
            return true;
        }
    }

    public final void startPermissionActivity(String... permissions) {
        FragmentActivity activity = (FragmentActivity) getContext();
        WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
        ArrayList<String> permissionList = new ArrayList<String>(Arrays.asList(permissions));
        // The static callback lets the permission activity report back here; request code 100 is
        // the one onRequestBack handles.
        PermissionManager.callback = this;
        weakActivity.get().startActivity(PermissionActivity.createIntent(weakActivity.get(), permissionList, 100));
    }

    //PermissionManager CallBack
    public void onRequestBack(int requestCode, NavigationConfig config) {
        switch (requestCode) {
            case 100:
                // Both checks run again after the screen returns: if either still fails the host
                // activity is finished, otherwise the stored options restart navigation and pass
                // the checks again. Other request codes do nothing.
                if (!hasLocationPermission() || !isLocationEnabled()) {
                    ((Activity)getContext()).finish();
                } else if (pendingOptions != null){
                    startNavigation(pendingOptions);
                }
        }
    }


    /**
     * NavigationViewListener methods
     **/

    public void addMarker(MFLocationCoordinate coordinate) {
    }

    public void startCamera(MFRoute route) {
    }

    public void drawRoute(MFRoute route) {
        NavigationMapController renderer = routeRenderer;
        if (renderer != null) {
            renderer.route = route;
            List<MFLocationCoordinate> routeCoordinates = NavUtils.getRouteCoordinates(renderer.route);
            // Old polylines and every marker are removed first so a new route replaces the
            // previous one instead of stacking on it.
            renderer.clearPolylines();
            if (renderer.startMarker != null) {
                renderer.startMarker.remove();
            }
            if (renderer.endMarker != null) {
                renderer.endMarker.remove();
            }
            if (renderer.currentMarker != null) {
                renderer.currentMarker.remove();
            }
            for (MFMarker marker : renderer.markers) {
                marker.remove();
            }
            renderer.markers.clear();

            MFLocationCoordinate[] snappedCoordinates = route.getSnappedCoordinates();
            int length = snappedCoordinates.length;
            // Needs at least one snapped coordinate; with exactly one, start and end markers share
            // that point.
            MFLocationCoordinate startCoordinate = snappedCoordinates[0];
            int lastIndex = length - 1;
            MFLocationCoordinate endCoordinate = snappedCoordinates[lastIndex];
            // intermediate route points get default markers
            if (length > 2) {
                // Only indices strictly between first and last get markers: five coordinates give
                // markers at 1, 2 and 3, and two or fewer give none.
                for (int index = 1; index < lastIndex; index++) {
                    MFMarkerOptions pointOptions = new MFMarkerOptions();
                    // Anchored at bottom centre with zIndex 2, above the polylines at zIndex 1.
                    pointOptions.position(snappedCoordinates[index]).anchor(0.5F, 1.0F).zIndex(2.0F);
                    renderer.markers.add(renderer.map.addMarker(pointOptions));
                }
            }

            ImageView startIcon = new ImageView(renderer.context);
            startIcon.setImageResource(R.drawable.ic_start_marker);
            MFMarkerOptions startOptions = new MFMarkerOptions();
            // Start and destination icons are anchored at their centre, unlike the default
            // markers.
            startOptions.position(startCoordinate).iconView(startIcon).anchor(0.5F, 0.5F).zIndex(2.0F);
            renderer.startMarker = renderer.map.addMarker(startOptions);

            ImageView destinationIcon = new ImageView(renderer.context);
            destinationIcon.setImageResource(R.drawable.ic_destination_location);
            MFMarkerOptions destinationOptions = new MFMarkerOptions();
            destinationOptions.position(endCoordinate).iconView(destinationIcon).anchor(0.5F, 0.5F).zIndex(2.0F);
            renderer.endMarker = renderer.map.addMarker(destinationOptions);

            MFWaypoint[] waypoints = route.getOptions().getWaypoints();
            // The last waypoint gets a default marker kept as currentMarker; with no waypoints
            // none is added.
            if (waypoints.length > 0) {
                MFLocationCoordinate lastWaypoint = waypoints[waypoints.length - 1].getCoordinate();
                MFMarkerOptions waypointOptions = new MFMarkerOptions();
                waypointOptions.position(lastWaypoint).anchor(0.5F, 1.0F).zIndex(2.0F);
                renderer.currentMarker = renderer.map.addMarker(waypointOptions);
            }

            // route outline below the route line
            renderer.polylines.add(renderer.map.addPolyline(new MFPolylineOptions()
                    .add(routeCoordinates.toArray(new MFLocationCoordinate[routeCoordinates.size()]))
                    .color(ContextCompat.getColor(renderer.context, R.color.strokeRouteColor)).width(10.0F).zIndex(1.0F)));
            renderer.polylines.add(renderer.map.addPolyline(new MFPolylineOptions()
                    .add(routeCoordinates.toArray(new MFLocationCoordinate[routeCoordinates.size()]))
                    .color(ContextCompat.getColor(renderer.context, R.color.routeColor)).width(6.0F).zIndex(1.0F)));

            AnimatorSet animatorSet = new AnimatorSet();
            // A one-second linear run from 0 to 1; each frame goes to PolylineColorAnimator with
            // the controller.
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.addUpdateListener(new PolylineColorAnimator(renderer));
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(1000L);
            animatorSet.play(animator);
            animatorSet.start();
        }
    }

    /**
     * Puts the follow camera back on the user, as after the screen was recreated.
     */
    public void resumeCamera(Location location) {
        if (routeRenderer != null) {
            // Zoom 18 and tilt 40 are applied by moveCamera without animation, and only while the
            // controller exists.
            MFCameraPosition cameraPosition = new MFCameraPosition.Builder()
                    .target(new MFLocationCoordinate(location.getLatitude(), location.getLongitude()))
                    .zoom(18)
                    .tilt(40)
                    .build();
            routeRenderer.map.moveCamera(MFCameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    public void updateNavigationMap(Location location) {
        if (routeRenderer != null) {
            routeRenderer.updateLocation(location);
            routeRenderer.updateMarkerPosition(location);
        }
    }

    public void updateWayNameView(@NonNull String wayName) {
    }

    public void updateWayNameVisibility(boolean visible) {
    }

    public void showRecenterBtn() {
        // Visibility changes only when needed, but follow mode 1 is set on every call, so showing
        // the button also changes how the camera follows.
        if (recenterButton.getVisibility() != View.VISIBLE) {
            recenterButton.setVisibility(View.VISIBLE);
        }
        routeRenderer.setFollowMode(1);
    }

    public void hideRecenterBtn() {
        if (recenterButton.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the button's layout space; isRecenterButtonVisible then reports
            // false.
            recenterButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMuteButtonToggle() {
        // The mute icon follows the mute state read before the toggle.
        if (!viewModel.isMuted()) {
            viewModel.setMuted(true);
            muteButton.setImageResource(R.drawable.ic_mute_btn);
        } else {
            viewModel.setMuted(false);
            muteButton.setImageResource(R.drawable.ic_unmute_btn);
        }
    }

    @Override
    public void onStepItemClick(MFCameraPosition cameraPosition) {
        // Follow mode 1 is set, as when the recenter button shows, and disable3DIfZoomedOut sees
        // the step position before the camera animates there, unlike the instant moves elsewhere.
        if (routeRenderer != null) {
            routeRenderer.setFollowMode(1);
            routeRenderer.disable3DIfZoomedOut(cameraPosition);
            routeRenderer.map.animateCamera(MFCameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

}
