package app.navigation.model;

import vn.tormerel.services.direction.MFRoute;

/**
 * A section of a route with its distance and duration.
 */
public class RouteSegment {

  public double distance;
  public double duration;

  /**
   * Only the traveled distance and remaining duration are stored; the step and the fraction
   * arguments are ignored.
   */
  public RouteSegment(MFRoute.Step step,
                      double stepDistanceTraveled,
                      double stepDurationRemaining,
                      float fractionTraveled,
                      double percentDurationRemaining) {
    // The distance holds the distance traveled within the step, which ManeuverInfo shows as the
    // maneuver distance.
    distance = stepDistanceTraveled;
    duration = stepDurationRemaining;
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
