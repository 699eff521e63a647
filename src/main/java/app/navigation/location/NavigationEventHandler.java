package app.navigation.location;

import android.location.Location;

import app.navigation.NavigationViewModel;
import app.navigation.listener.OverviewCallback;
import app.navigation.listener.RecenterCallback;
import vn.tormerel.navigation.ui.NavigationListener;
import vn.tormerel.types.MFLocationCoordinate;

/**
 * Relays navigation thread events to registered view models.
 */
public class NavigationEventHandler implements NavigationThread.ThreadCallback {

    public final ListenerRegistry listenerRegistry;
    public final LocationProviderHolder tracker;


    public NavigationEventHandler(ListenerRegistry registry, LocationProviderHolder tracker) {
        this.listenerRegistry = registry;
        this.tracker = tracker;
    }

    @Override
    public void onRouteUpdate(Location location, boolean isNew) {
        // A new off-route location restarts speech and requests a fresh route from that point for
        // each listener.
        if (isNew) {
            for (RecenterCallback recenterCallback: listenerRegistry.lifecycleListeners) {
                NavigationViewModel.getSpeechPlayer(recenterCallback.viewModel).restartSession();
                MFLocationCoordinate newCoordinate = new MFLocationCoordinate(location.getLatitude(), location.getLongitude());
                NavigationViewModel.requestRoute(recenterCallback.viewModel, newCoordinate);
            }
        }
    }

    @Override
    public void onNavigationStopped(boolean isCanceled) {
        // Only canceled stops notify; each navigating view model gets onNavigationFinished once
        // and is then marked not navigating.
        if (isCanceled) {
            for (OverviewCallback overviewCallback : listenerRegistry.animationListeners) {
                if (NavigationViewModel.getNavigating(overviewCallback.viewModel)) {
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
