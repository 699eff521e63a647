/*
 * Keeps the options' listener, even null, when navigation starts, and signals it running only if
 * present and the view model is navigating; CancelClickListener reads it later.
 */
package navigation.view;

import app.navigation.NavigationViewModel;

import vn.tormerel.navigation.options.NavigationViewOptions;
import vn.tormerel.navigation.ui.NavigationListener;

public class NavigationRunner {

    public NavigationListener navigationListener;

    public void startNavigation(NavigationViewOptions options,
                                NavigationViewModel viewModel) {
        if ((navigationListener = options.navigationListener()) != null
                && viewModel.isNavigating()) {
            navigationListener.onNavigationRunning();
        }
    }
}
