package app.navigation.location;

import app.navigation.listener.ButtonCallback;
import app.navigation.listener.OverviewCallback;
import app.navigation.listener.RecenterCallback;
import app.navigation.model.RouteObserver;
import app.navigation.NavigationViewModel;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry {
    public CopyOnWriteArrayList<RouteObserver> progressListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<ButtonCallback> arrivalListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<RecenterCallback> lifecycleListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OverviewCallback> animationListeners = new CopyOnWriteArrayList<>();

    /**
     * Pushes the navigating flag to the view model of each overview callback; the copy-on-write
     * lists let listeners be added or removed during the loop.
     */
    public void setActive(boolean active) {
        for(OverviewCallback listener : animationListeners) {
            NavigationViewModel.setNavigating(listener.viewModel,active);
            NavigationViewModel.updateNavigationState(listener.viewModel,active);
        }
    }
}
