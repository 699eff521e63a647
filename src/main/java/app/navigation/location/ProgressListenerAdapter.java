package app.navigation.location;

import app.navigation.model.RouteObserver;
import app.navigation.NavigationViewModel;

/**
 * Links route progress callbacks to the view model.
 */
public class ProgressListenerAdapter implements RouteObserver {

    public final NavigationViewModel engine;

    public ProgressListenerAdapter(NavigationViewModel engine) {
        this.engine = engine;
    }

}
