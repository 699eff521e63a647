package app.navigation.location;

import android.location.Location;

import app.navigation.model.RouteStatus;

/**
 * An immutable snapshot of navigation progress at a fix.
 */
public final class NavigationProgress {

    public final Location location;
    public final int stepIndex;
    public final int legIndex;
    public final double distanceRemaining;
    public final double durationRemaining;
    public final int routeIndex;
    public final double speed;
    public final int waypointIndex;
    public final RouteStatus routeStatus;

    /**
     * upcomingStepPointDistance is accepted but not stored.
     */
    public NavigationProgress(Location location, int stepIndex, int legIndex,
                     double remainingDistance,
                     double remainingDuration, int routeIndex, double speed,
                     double upcomingStepPointDistance, int waypointIndex, RouteStatus routeStatus) {
        this.location = location;
        this.stepIndex = stepIndex;
        this.legIndex = legIndex;
        this.distanceRemaining = remainingDistance;
        this.durationRemaining = remainingDuration;
        this.routeIndex = routeIndex;
        this.speed = speed;
        this.waypointIndex = waypointIndex;
        this.routeStatus = routeStatus;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public double getDistanceRemaining() {
        return distanceRemaining;
    }

    public double getDurationRemaining() {
        return durationRemaining;
    }

    public int getWaypointIndex() {
        return waypointIndex;
    }

    public static class Builder {
        public Location location = null;
        public int stepIndex = 0;
        public int legIndex = 0;
        /**
         * -2 for distance and speed is the default when no value was set.
         */
        public double distanceRemaining = -2;
        public double durationRemaining = 0;
        public int routeIndex = 0;
        public double speed = -2;
        /**
         * bearing is passed into the constructor's upcomingStepPointDistance slot, which is not
         * kept, so it does not appear in the built object.
         */
        public double bearing = 0.0D;
        public int waypointIndex = 0;
        public RouteStatus routeStatus = null;

        public Builder setDurationRemaining(double durationRemaining) {
            this.durationRemaining = durationRemaining;
            return this;
        }

        public Builder setBearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public NavigationProgress build() {
            NavigationProgress progress = new NavigationProgress(location, stepIndex, legIndex, distanceRemaining,
                    durationRemaining, routeIndex, speed, bearing, waypointIndex, routeStatus);
            return progress;
        }
    }
}
