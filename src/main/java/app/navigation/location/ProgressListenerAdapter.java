/*
 * Adapts route observer callbacks to the view model, passing location updates to updateLocation
 * and progress updates to updateRouteProgress with no filtering or change.
 */
package app.navigation.location;

import android.location.Location;

import app.navigation.model.RouteObserver;
import app.navigation.model.RouteProgress;
import app.navigation.NavigationViewModel;

public class ProgressListenerAdapter implements RouteObserver {

    public final NavigationViewModel viewModel;

    public ProgressListenerAdapter(NavigationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onLocationUpdate(Location location) {
        viewModel.updateLocation(location);
    }

    @Override
    public void onProgressUpdate(RouteProgress progress) {
        viewModel.updateRouteProgress(progress);
    }

}
