/*
 * Gives route components a path back to the view model and logs failed route requests under its
 * own tag.
 */
package app.navigation;

import android.util.Log;

public class RouteEngineListener {

  public final NavigationViewModel viewModel;

  public RouteEngineListener(NavigationViewModel viewModel) {
    this.viewModel = viewModel;
  }

  public void onRouteRequestError(String message) {
    Log.e("RouteEngineListener", "onRouteRequestError with message: " +
        message);
  }
}
