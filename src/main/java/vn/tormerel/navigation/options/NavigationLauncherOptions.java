package vn.tormerel.navigation.options;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.services.direction.MFRoute;

/**
 * Options object to personalize the behavior and appearance of {@link vn.tormerel.navigation.ui.Map4dNavigationActivity}.
 */
@AutoValue
public abstract class NavigationLauncherOptions extends NavigationUiOptions {

    /**
     * Starts an AutoValue builder with simulation already on, so a launch simulates the route
     * unless shouldSimulateRoute(false) is called before build().
     */
    public static Builder builder() {
        return new AutoValue_NavigationLauncherOptions.Builder()
                .shouldSimulateRoute(true);
    }

    /**
     * Used to set the initial map camera position.
     *
     * @return the current set camera position or null
     */
    @Nullable
    public abstract MFCameraPosition initialMapCameraPosition();

    /**
     * Build a new NavigationLauncherOptions object.
     */
    @AutoValue.Builder
    public abstract static class Builder {

        /**
         * Stored as-is; when null, NavigationLauncher still writes the null string into
         * preferences, and the activity then falls back to an empty key and skips it.
         */
        public abstract Builder accessKey(String accessKey);
        /**
         * Sets the route that you want to display.
         *
         * @param route to be used in the navigation session
         * @return this builder for chaining options together
         */
        public abstract Builder directionsRoute(MFRoute route);

        /**
         * When set to true, will simulate a trip along the supplied route.
         * simulation is useful when testing navigation in an emulator.
         * Defaults to true.
         *
         * @param shouldSimulate simulation setting
         * @return this builder for chaining options together
         */
        public abstract Builder shouldSimulateRoute(boolean shouldSimulate);

        /**
         * Optional; when left null the launcher puts no camera extra into the intent.
         */
        public abstract Builder initialMapCameraPosition(@Nullable MFCameraPosition mapCameraPosition);

        /**
         * Build a new NavigationLauncherOptions object.
         *
         * @return a new NavigationLauncherOptions object
         */
        public abstract NavigationLauncherOptions build();
    }
}
