/*
 * Builds reroute options from the user's position and the current route's waypoints, sends them to
 * the directions service, and passes the result to every registered listener through one shared
 * callback. The listener list is copy-on-write, so listeners can be added or cleared while a
 * callback loops over it. Each calculateRoute call builds a new direction client with the given
 * key.
 */
package app.navigation.model;

import app.navigation.RouteController;
import app.navigation.listener.ModeCallback;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vn.tormerel.services.MFServiceCallback;
import vn.tormerel.services.direction.MFDirection;
import vn.tormerel.services.direction.MFDirectionOptions;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.services.direction.MFRouteOptions;
import vn.tormerel.services.direction.MFTravelMode;
import vn.tormerel.services.direction.MFWaypoint;
import vn.tormerel.types.MFLocationCoordinate;

/**
 * Responsible for building route requests and passing the results to the registered listeners.
 */
public class RouteRequester {

  public final List<ModeCallback> listeners = new CopyOnWriteArrayList<>();
  public MFServiceCallback<MFRoute[]> callback = new MFServiceCallback<MFRoute[]>() {
    @Override
    public void onError(@NonNull final String code, @NonNull final String message) {
      // Each listener is cast to RouteController, so every registered ModeCallback must be one or
      // the loop throws ClassCastException.
      for (RouteController listener : (List<RouteController>) (List) listeners) {
        listener.listener.onRouteRequestError(message);
      }
    }

    @Override
    public void onSuccess(final MFRoute[] routes) {
      for (RouteController listener : (List<RouteController>) (List) listeners) {
        listener.onRoutesReceived(routes);
      }
    }
  };

  public Context context;

  public RouteRequester(final Context context) {
    this.context = context;
  }

  /**
   * Builds a route request using the current route progress from where the user currently is along
   * the route.
   *
   * @param location User's current location, used as the first waypoint
   * @param routeProgress User's progress along a route
   * @return a route options builder
   */
  @Nullable
  public MFRouteOptions.Builder buildRouteOptions(Location location, RouteProgress routeProgress) {
    // The location must be non-null, and so must the progress, its route and that route's options.
    MFLocationCoordinate coordinate = new MFLocationCoordinate(location.getLatitude(), location.getLongitude());
    MFWaypoint destination = new MFWaypoint(coordinate, "");
    MFRouteOptions routeOptions = routeProgress.route.getOptions();
    MFWaypoint[] origOptionsCoordinates = routeOptions.getWaypoints();
    final List<MFWaypoint> waypoints = new ArrayList<>();
    waypoints.add(destination);
    int length = origOptionsCoordinates.length;
    // With only two waypoints no intermediate stop is copied. Otherwise stops after the current
    // leg are kept: e.g. five waypoints at leg index 1 copy indices 2 and 3, then index 4 is
    // appended, giving current position, 2, 3, 4.
    if (length > 2) {
      for (int i = routeProgress.getLegIndex() + 1; i < length - 1; i++) {
        waypoints.add(origOptionsCoordinates[i]);
      }
    }
    waypoints.add(origOptionsCoordinates[length - 1]);

    MFWaypoint[] waypointArray = waypoints.toArray(new MFWaypoint[waypoints.size()]);
    String language = routeOptions.getLanguage();
    MFRoute.Weighting weighting = routeOptions.getWeighting();
    MFTravelMode mode = routeOptions.getMode();

    return new MFRouteOptions.Builder()
        .waypoints(waypointArray)
        .mode(mode)
        .language(language)
        .weighting(weighting);
  }

  /**
   * Calls for a new route given a route options builder.
   */
  public void calculateRoute(MFRouteOptions.Builder routeOptionBuilder, String accessKey) {
    // A null builder sends no request, so no listener is called.
    if (routeOptionBuilder != null) {
      MFDirectionOptions.Builder optionBuilder = new MFDirectionOptions.Builder(context);
      if (accessKey != null) {
        optionBuilder.accessKey(accessKey);
      }
      MFDirectionOptions directionOptions = optionBuilder.build();
      MFDirection direction = new MFDirection(directionOptions);
      direction.calculate(routeOptionBuilder.build(), callback);
    }
  }
}
