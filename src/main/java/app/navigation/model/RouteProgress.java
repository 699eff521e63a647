package app.navigation.model;

import androidx.annotation.Nullable;

import java.util.List;

import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.types.MFLocationCoordinate;

/**
 * Represents current state of the users progress along an entire route.
 */
public class RouteProgress {

  public MFRoute route;
  public int legIndex;
  public StepProgress stepProgress;
  public int stepIndex;
  public double distanceRemaining;
  public RouteStatus state;

  /**
   * Only route, leg index, step progress, step index, remaining distance and state are kept; the
   * remaining arguments are ignored.
   */
  public RouteProgress(MFRoute route, int legIndex,
                       double routeDistanceRemaining,
                       StepProgress stepProgress,
                       List<MFLocationCoordinate> upcomingAnnotationPoints,
                       List<MFLocationCoordinate> currentLegAnnotationPoints, MFRoute.Step step,
                       int stepIndex, int coordinateIndex,
                       double distanceRemaining, double stepDistanceRemaining,
                       double durationRemaining, RouteStatus state) {
    this.route = route;
    this.legIndex = legIndex;
    this.stepProgress = stepProgress;
    this.stepIndex = stepIndex;
    this.distanceRemaining = distanceRemaining;
    this.state = state;
  }

  /**
   * Distance remaining on the current leg.
   *
   * @return distance remaining on the current leg
   */
  public double getDistanceRemaining() {
    return distanceRemaining;
  }

  /**
   * Returns the current leg index of the route the user is currently traversing.
   * <p>
   * Zero-index: e.g. [a - b - c - d] is represented by [0 - 1 - 2].
   * </p>
   *
   * @return an int containing the current users leg index
   */
  public int getLegIndex() {
    return legIndex;
  }

  /**
   * Field holder with no build method; only waypoints has a fluent setter.
   */
  public static class Builder {
    public MFRoute route;
    public @Nullable
    List<MFLocationCoordinate> waypoints;
    public List<MFLocationCoordinate> coordinates;
    public MFRoute.Step step;
    public StepProgress stepProgress;
    public int legIndex;
    public int stepIndex;
    public int coordinateIndex;
    public double routeDistanceRemaining;
    public double legDistanceRemaining;
    public double stepDistanceRemaining;
    public RouteStatus state;
    public double durationRemaining;

    /**
     * Sets the waypoint coordinates.
     */
    public Builder waypoints(@Nullable List<MFLocationCoordinate> waypoints) {
      this.waypoints = waypoints;
      return this;
    }
  }
}
