package app.navigation.location;

import android.location.Location;

import app.navigation.model.RouteObserver;
import app.navigation.model.RouteProgress;
import app.navigation.NavigationViewModel;

/**
 * Links route progress callbacks to the view model.
 */
public class ProgressListenerAdapter implements RouteObserver {

    public final NavigationViewModel engine;

    public ProgressListenerAdapter(NavigationViewModel engine) {
        this.engine = engine;
    }

    @Override
    public void onLocationUpdate(Location location) {
        engine.updateLocation(location);
    }

    @Override
    public void onProgressUpdate(RouteProgress progress) {
        engine.updateRouteProgress(progress);
    }

}
