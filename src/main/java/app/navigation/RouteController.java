/*
 * Links route requests to the view model: it registers itself with the requester as a route
 * receiver, keeps the last location and access key used for rerouting, and passes each chosen
 * route to the view model's setRoute.
 */
package app.navigation;

import app.navigation.listener.ModeCallback;
import app.navigation.model.RouteRequester;

import android.location.Location;

import vn.tormerel.navigation.options.NavigationViewOptions;
import vn.tormerel.services.direction.MFRoute;

public class RouteController implements ModeCallback {

  public final RouteEngineListener listener;
  public final RouteRequester requester;
  public final RouteResultHandler resultHandler;

  public Location lastLocation;
  public MFRoute route;
  public String accessKey;

  public RouteController(RouteRequester requester, RouteEngineListener listener) {
    this.requester = requester;
    this.listener = listener;
    this.resultHandler = new RouteResultHandler(this);

    // The contains check keeps this controller from being registered twice on the same requester.
    if (!requester.listeners.contains(this)) {
      requester.listeners.add(this);
    }
  }

  public void setOptions(NavigationViewOptions navigationViewOptions) {
    MFRoute optionsRoute = navigationViewOptions.directionsRoute();
    accessKey = navigationViewOptions.accessKey();
    // A route already held is kept; the options' route is used only while none is set yet.
    route = route == null ? optionsRoute : route;
    RouteEngineListener routeEngineListener = listener;
    MFRoute route = this.route;
    routeEngineListener.viewModel.setRoute(route);
  }

  @Override
  public void onRoutesReceived(MFRoute[] routes) {
    if (routes != null && routes.length > 0) {
      resultHandler.handleRoutes(routes);
    }
  }
}
