/*
 * Holds the route being followed, the current progress snapshot and the last fix; the constructor
 * installs a reset snapshot, so progress is not null after construction.
 */
package app.navigation.location;

import android.location.Location;

import vn.tormerel.services.direction.MFRoute;

public class NavigationSession {
    public MFRoute route;
    public NavigationProgress progress;
    public Location lastLocation;

    public NavigationSession() {
        resetProgress(0, 0);
    }

    public Location getLocation() {
        // Returns null while progress is a reset snapshot.
        return progress.location;
    }

    public final MFRoute.Leg getLeg(int i) {
        // route must be set and i must be a valid index into its leg array, otherwise this throws.
        return route.getLegs()[i];
    }

    public final void resetProgress(int stepIndex, int legIndex) {
        // The new snapshot has a null fix and status, distances of -2 and duration 0.
        progress = new NavigationProgress(null, stepIndex, legIndex, -2, 0, 0, -2, 0, 0, null);
    }
}
