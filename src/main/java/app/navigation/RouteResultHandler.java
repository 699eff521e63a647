/*
 * Takes the first of the returned routes as the controller's route and hands it to the view model;
 * an empty array changes nothing.
 */
package app.navigation;

import androidx.annotation.NonNull;

import vn.tormerel.services.direction.MFRoute;

public class RouteResultHandler {

  public final RouteController controller;

  public RouteResultHandler(RouteController controller) {
    this.controller = controller;
  }

  public void handleRoutes(@NonNull MFRoute[] routes) {
    if (routes.length > 0) {
      controller.route = routes[0];
      controller.listener.viewModel.setRoute(controller.route);
    }
  }
}
