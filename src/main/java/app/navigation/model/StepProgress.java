package app.navigation.model;

import java.util.List;

import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.types.MFLocationCoordinate;

/**
 * Allows us to package up a ton of information regarding the progress of an individual step within
 * a route.
 */
public class StepProgress {

  public int index;
  public double distance;
  public MFRoute.Step step;
  public RouteSegment segment;
  public MFRoute.Leg leg;
  public double duration;

  /**
   * Only index, remaining distance, step, segment, leg and duration are stored; the other
   * arguments are accepted and ignored.
   */
  public StepProgress(int index, double stepDistanceTraveled, double distanceRemaining,
                      MFRoute.Step step,
                      RouteSegment segment,
                      List<MFLocationCoordinate> stepCoordinates,
                      List<MFLocationCoordinate> upcomingStepPoints, MFRoute.Leg leg,
                      double stepDuration) {
    this.index = index;
    // The distance field holds the distance remaining, not the distance traveled.
    this.distance = distanceRemaining;
    this.step = step;
    this.segment = segment;
    this.leg = leg;
    this.duration = stepDuration;
  }

  /**
   * Returns the RouteSegment of this particular step of the route.
   *
   * @return a RouteSegment object
   */
  public RouteSegment getSegment() {
    return segment;
  }

  /**
   * Plain holder of fields with no build method; only distance has a fluent setter.
   */
  public static class Builder {
    public int index;
    public double distance;
    public MFRoute.Step step;
    public RouteSegment segment;
    public List<MFLocationCoordinate> waypoints;
    public List<MFLocationCoordinate> coordinates;
    public MFRoute.Leg leg;
    public double length;
    public double duration;

    public StepProgress.Builder distance(double distance) {
      this.distance = distance;
      return this;
    }
  }
}
