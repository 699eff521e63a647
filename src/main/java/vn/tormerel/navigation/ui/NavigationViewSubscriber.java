/*
 * Relays the ViewModel's route, coordinate and location LiveData to the presenter's view, tied to
 * a lifecycle owner. The constructor registers this object on the owner's lifecycle so unsubscribe
 * runs on ON_DESTROY; subscribe then attaches the three observers, and a second call would add a
 * second set. Every observer ignores null values.
 */
package vn.tormerel.navigation.ui;

import app.navigation.NavigationState;
import app.navigation.NavigationViewModel;

import android.location.Location;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.types.MFLocationCoordinate;

public class NavigationViewSubscriber implements LifecycleObserver {

    public final LifecycleOwner lifecycleOwner;

    public final NavigationViewModel viewModel;
    public final NavigationState presenter;

    public NavigationViewSubscriber(LifecycleOwner lifecycleOwner, NavigationViewModel viewModel,
                             NavigationState presenter) {
        this.lifecycleOwner = lifecycleOwner;
        // Registration happens at construction, so the owner's lifecycle must already exist.
        this.lifecycleOwner.getLifecycle().addObserver(this);
        this.viewModel = viewModel;
        this.presenter = presenter;
    }

    public void subscribe() {


        viewModel.getRouteLiveData().observe(lifecycleOwner, new Observer<MFRoute>() {
            @Override
            public void onChanged(@Nullable MFRoute route) {
                if (route != null) {
                    NavigationState state = presenter;
                    state.view.drawRoute(route);
                    // After a recreation with a route shown, a visible recenter button keeps the
                    // route overview; otherwise startCamera gets the route.
                    if (state.routeShown && state.view.isRecenterButtonVisible()) {
                        state.view.updateCameraRouteOverview();
                    } else {
                        state.view.startCamera(route);
                    }
                }
            }
        });

        viewModel.getCoordinateLiveData().observe(lifecycleOwner, new Observer<MFLocationCoordinate>() {
            @Override
            public void onChanged(@Nullable MFLocationCoordinate coordinate) {
                if (coordinate != null) {
                    presenter.view.addMarker(coordinate);
                }
            }
        });

        viewModel.getLocationLiveData().observe(lifecycleOwner, new Observer<Location>() {
            @Override
            public void onChanged(@Nullable Location location) {
                if (location != null) {
                    NavigationState state = presenter;
                    // The first location after a recreation restores the follow camera only when
                    // the recenter button is hidden, then clears routeShown so it happens once;
                    // every location still updates the map.
                    if (state.routeShown && !state.view.isRecenterButtonVisible()) {
                        state.view.resumeCamera(location);
                        state.routeShown = false;
                    }
                    state.view.updateNavigationMap(location);
                }
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unsubscribe() {
        // Removes this owner's observers from all three streams.
        viewModel.getRouteLiveData().removeObservers(lifecycleOwner);
        viewModel.getCoordinateLiveData().removeObservers(lifecycleOwner);
        viewModel.getLocationLiveData().removeObservers(lifecycleOwner);
    }
}
