package vn.tormerel.navigation.options;

import androidx.annotation.Nullable;

import vn.tormerel.services.direction.MFRoute;

/**
 * Shared option surface for launcher and view options, so the launcher can read route, simulation
 * flag and key without knowing which builder made them.
 */
public abstract class NavigationUiOptions {

    /**
     * Used to set the directions route
     *
     * @return the current set directions route
     */
    public abstract MFRoute directionsRoute();

    /**
     * When true the route will be simulated.
     *
     * @return the current set simulation boolean
     */
    public abstract boolean shouldSimulateRoute();

    /**
     * May be null; Map4dNavigationActivity treats an absent or empty stored key as "no key" and
     * does not set one.
     */
    @Nullable
    public abstract String accessKey();
}
