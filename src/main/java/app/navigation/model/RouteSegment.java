package app.navigation.model;

import vn.tormerel.services.direction.MFRoute;

/**
 * A section of a route with its distance and duration.
 */
public class RouteSegment {

  public double distance;
  public double distanceTraveled;

  /**
   * Only the remaining and traveled distances are stored; the step, the fraction and the duration
   * arguments are ignored.
   */
  public RouteSegment(MFRoute.Step step,
                      double stepDistanceRemaining,
                      double stepDistanceTraveled,
                      float fractionTraveled,
                      double stepDurationRemaining) {
    // The distance holds the distance left to the end of the step, which ManeuverInfo shows as the
    // maneuver distance.
    distance = stepDistanceRemaining;
    distanceTraveled = stepDistanceTraveled;
  }

  /**
   * Returns the distance of this RouteSegment.
   *
   * @return distance
   */
  public double getDistance() {
    return distance;
  }
}
