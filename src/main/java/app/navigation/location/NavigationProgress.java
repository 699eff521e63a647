/*
 * Holds a fixed snapshot of navigation progress: the fix, route, leg and step indices, remaining
 * distance and duration, remaining step distance, coordinate index and route status. Every field
 * is final, so a change means building a new object, either through the constructor or through
 * Builder. Builder keeps defaults for each field and passes them to the constructor by position.
 */
package app.navigation.location;

import android.location.Location;

import app.navigation.model.RouteStatus;

public final class NavigationProgress {

    /**
     * The fix may be null; Builder defaults it to null and NavigationSession resets to a null fix.
     */
    public final Location location;
    public final int routeIndex;
    public final int legIndex;
    public final double distanceRemaining;
    public final double durationRemaining;
    public final int stepIndex;
    public final double stepDistanceRemaining;
    public final int coordinateIndex;
    /**
     * The route status may be null, as in Builder's default and NavigationSession's reset
     * snapshot.
     */
    public final RouteStatus routeStatus;

    /**
     * Arguments are matched by position, and the three integer indices lie next to each other, so
     * argument order must match the parameter list exactly.
     */
    public NavigationProgress(Location location, int routeIndex, int legIndex,
                     double remainingDistance,
                     double remainingDuration, int stepIndex, double stepDistanceRemaining,
                     double upcomingStepPointDistance, int coordinateIndex, RouteStatus routeStatus) {
        this.location = location;
        this.routeIndex = routeIndex;
        this.legIndex = legIndex;
        this.distanceRemaining = remainingDistance;
        this.durationRemaining = remainingDuration;
        this.stepIndex = stepIndex;
        this.stepDistanceRemaining = stepDistanceRemaining;
        this.coordinateIndex = coordinateIndex;
        this.routeStatus = routeStatus;
    }

    public int getRouteIndex() {
        return routeIndex;
    }

    public double getDistanceRemaining() {
        return distanceRemaining;
    }

    public double getDurationRemaining() {
        return durationRemaining;
    }

    public int getCoordinateIndex() {
        return coordinateIndex;
    }

    /**
     * Only durationRemaining and bearing have chaining setters; every other field is public and
     * assigned directly before build().
     */
    public static class Builder {
        public Location location = null;
        public int routeIndex = 0;
        public int legIndex = 0;
        /**
         * -2 for the leg and step distances is the default when no value was set.
         */
        public double distanceRemaining = -2;
        /**
         * Remaining duration, step index and coordinate index all default to 0.
         */
        public double durationRemaining = 0;
        public int stepIndex = 0;
        public double stepDistanceRemaining = -2;
        public double bearing = 0.0D;
        public int coordinateIndex = 0;
        public RouteStatus routeStatus = null;

        public Builder setDurationRemaining(double durationRemaining) {
            this.durationRemaining = durationRemaining;
            return this;
        }

        public Builder setBearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        /**
         * Each call creates a new object from the current field values, so one builder can produce
         * several snapshots.
         */
        public NavigationProgress build() {
            NavigationProgress progress = new NavigationProgress(location, routeIndex, legIndex, distanceRemaining,
                    durationRemaining, stepIndex, stepDistanceRemaining, bearing, coordinateIndex, routeStatus);
            return progress;
        }
    }
}
