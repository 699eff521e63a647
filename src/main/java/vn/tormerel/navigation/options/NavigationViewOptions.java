/*
 * Declares the options a NavigationView reads: the inherited launcher options plus three nullable
 * host hooks, namely a navigation listener, a progress observer and a speech player. Instances
 * come only through builder(), whose setters each return the builder so that calls chain, ending
 * in build().
 */
package vn.tormerel.navigation.options;

import androidx.annotation.Nullable;

import app.navigation.model.RouteObserver;
import app.navigation.speech.SpeechPlayer;
import navigation.options.NavigationViewOptionsImpl;
import vn.tormerel.navigation.ui.NavigationListener;
import vn.tormerel.services.direction.MFRoute;

/**
 * Options for {@link vn.tormerel.navigation.ui.NavigationView}: the launcher options plus the
 * host's listeners and speech player.
 */
public abstract class NavigationViewOptions extends NavigationUiOptions {

    public static Builder builder() {
        // Returns the concrete builder from another package, so callers depend only on these
        // abstract types.
        return new NavigationViewOptionsImpl.Builder();
    }

    @Nullable
    public abstract NavigationListener navigationListener();

    @Nullable
    public abstract RouteObserver progressChangeListener();

    /**
     * Null when the host supplied no player of its own.
     */
    @Nullable
    public abstract SpeechPlayer speechPlayer();

    /**
     * Each setter records one option and returns this builder; build() produces the options object
     * from what was set.
     */
    public abstract static class Builder {

        public abstract Builder accessKey(@Nullable String accessKey);

        public abstract Builder directionsRoute(MFRoute directionsRoute);

        public abstract Builder shouldSimulateRoute(boolean shouldSimulateRoute);

        public abstract Builder navigationListener(@Nullable NavigationListener navigationListener);

        public abstract Builder progressChangeListener(@Nullable RouteObserver progressChangeListener);

        public abstract Builder speechPlayer(@Nullable SpeechPlayer speechPlayer);

        public abstract NavigationViewOptions build();
    }
}
