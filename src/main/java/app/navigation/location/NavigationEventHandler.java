/*
 * Receives the navigation thread's callbacks and turns them into view model actions through the
 * listener registry. An off-route update restarts speech and requests a new route from the
 * reported position, once for each off-route listener. A stop with arrival finishes navigation for
 * the listeners whose view models are still navigating.
 */
package app.navigation.location;

import android.location.Location;

import app.navigation.NavigationViewModel;
import app.navigation.listener.OverviewCallback;
import app.navigation.listener.RecenterCallback;
import vn.tormerel.navigation.ui.NavigationListener;
import vn.tormerel.types.MFLocationCoordinate;

public class NavigationEventHandler implements NavigationThread.ThreadCallback {

    public final ListenerRegistry listenerRegistry;
    public final LocationProviderHolder notificationHolder;


    public NavigationEventHandler(ListenerRegistry registry, LocationProviderHolder notificationHolder) {
        this.listenerRegistry = registry;
        this.notificationHolder = notificationHolder;
    }

    @Override
    public void onRouteUpdate(Location location, boolean offRoute) {
        // An on-route update does nothing. Each registered off-route listener gets its own speech
        // restart and a route request built from the fix's latitude and longitude.
        if (offRoute) {
            for (RecenterCallback recenterCallback: listenerRegistry.offRouteListeners) {
                NavigationViewModel.getSpeechPlayer(recenterCallback.viewModel).restartSession();
                MFLocationCoordinate newCoordinate = new MFLocationCoordinate(location.getLatitude(), location.getLongitude());
                NavigationViewModel.requestRoute(recenterCallback.viewModel, newCoordinate);
            }
        }
    }

    @Override
    public void onNavigationStopped(boolean arrived) {
        // Only an arrival notifies; each navigating view model gets onNavigationFinished once
        // and is then marked not navigating.
        if (arrived) {
            for (OverviewCallback overviewCallback : listenerRegistry.navigationEventListeners) {
                if (NavigationViewModel.getNavigating(overviewCallback.viewModel)) {
                    // A view model with no navigation listener set is still marked not navigating.
                    NavigationListener navigationListener = NavigationViewModel.getListener(overviewCallback.viewModel).navigationListener;
                    if (navigationListener != null) {
                        navigationListener.onNavigationFinished();
                    }
                    NavigationViewModel.setNavigating(overviewCallback.viewModel, false);
                }
            }
        }
    }
}
