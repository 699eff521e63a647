package app.navigation.model;

/**
 * Offers states which further define the current progress of the route progress.
 */
public enum RouteStatus {

  /**
   * The route has been initialized.
   */
  ROUTE_INITIALIZED,

  /**
   * The location is being tracked along the route.
   */
  LOCATION_TRACKING,

  /**
   * The user has arrived at the destination.
   */
  ROUTE_ARRIVED
}
