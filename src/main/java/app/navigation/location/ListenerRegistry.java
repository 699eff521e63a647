package app.navigation.location;

import app.navigation.listener.ButtonCallback;
import app.navigation.listener.OverviewCallback;
import app.navigation.listener.RecenterCallback;
import app.navigation.model.RouteObserver;
import app.navigation.NavigationViewModel;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry {
    public CopyOnWriteArrayList<RouteObserver> progressListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<ButtonCallback> milestoneListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<RecenterCallback> offRouteListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OverviewCallback> navigationEventListeners = new CopyOnWriteArrayList<>();

    /**
     * Pushes the navigating flag to the view model of each navigation event listener; the copy-on-write
     * lists let listeners be added or removed during the loop.
     */
    public void setActive(boolean active) {
        for(OverviewCallback listener : navigationEventListeners) {
            NavigationViewModel.setNavigating(listener.viewModel,active);
            NavigationViewModel.updateNavigationState(listener.viewModel,active);
        }
    }
}
