/*
 * Holds navigation view options as final fields: access key, route, simulation flag, navigation
 * listener, progress listener and speech player. Builder gathers the values through its overriding
 * setters, and build() insists that the route and simulation flag were set before it constructs
 * the object. equals compares against any NavigationViewOptions through its accessors, and
 * hashCode combines the same six fields. Both treat nulls in the nullable fields as equal, so
 * equal options hash the same.
 */
package navigation.options;

import androidx.annotation.Nullable;

import app.navigation.model.RouteObserver;
import app.navigation.speech.SpeechPlayer;
import vn.tormerel.navigation.options.NavigationViewOptions;
import vn.tormerel.navigation.ui.NavigationListener;
import vn.tormerel.services.direction.MFRoute;

public final class NavigationViewOptionsImpl extends NavigationViewOptions {

  public final String accessKey;
  public final MFRoute directionsRoute;
  public final boolean shouldSimulateRoute;
  public final NavigationListener navigationListener;
  public final RouteObserver progressChangeListener;
  public final SpeechPlayer speechPlayer;

  /**
   * directionsRoute must not be null because equals and hashCode call it without a check; Builder
   * ensures this.
   */
  public NavigationViewOptionsImpl(
          @Nullable String accessKey,
          MFRoute directionsRoute,
          boolean shouldSimulateRoute,
          @Nullable NavigationListener navigationListener,
          @Nullable RouteObserver progressChangeListener,
          @Nullable SpeechPlayer speechPlayer) {
    this.accessKey = accessKey;
    this.directionsRoute = directionsRoute;
    this.shouldSimulateRoute = shouldSimulateRoute;
    this.navigationListener = navigationListener;
    this.progressChangeListener = progressChangeListener;
    this.speechPlayer = speechPlayer;
  }


  @Override
  @Nullable
  public String accessKey() {
    return accessKey;
  }

  @Override
  public MFRoute directionsRoute() {
    return directionsRoute;
  }

  @Override
  public boolean shouldSimulateRoute() {
    return shouldSimulateRoute;
  }

  @Override
  @Nullable
  public NavigationListener navigationListener() {
    return navigationListener;
  }

  @Override
  @Nullable
  public RouteObserver progressChangeListener() {
    return progressChangeListener;
  }

  @Override
  @Nullable
  public SpeechPlayer speechPlayer() {
    return speechPlayer;
  }

  @Override
  public String toString() {
    // Lists all six fields in declaration order, and null fields print as null.
    return "NavigationViewOptions{"
      + "accessKey=" + accessKey
      + ", directionsRoute=" + directionsRoute
      + ", shouldSimulateRoute=" + shouldSimulateRoute
      + ", navigationListener=" + navigationListener
      + ", progressChangeListener=" + progressChangeListener
      + ", speechPlayer=" + speechPlayer
      + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any NavigationViewOptions, not only this class, and reads the other side through its
    // accessors.
    if (o instanceof NavigationViewOptions) {
      NavigationViewOptions that = (NavigationViewOptions) o;
      // Each nullable field matches when both sides are null or when this side's value equals the
      // other's.
      return ((this.accessKey == null) ? (that.accessKey() == null) : this.accessKey.equals(that.accessKey()))
           && (this.directionsRoute.equals(that.directionsRoute()))
           && (this.shouldSimulateRoute == that.shouldSimulateRoute())
           && ((this.navigationListener == null) ? (that.navigationListener() == null) : this.navigationListener.equals(that.navigationListener()))
           && ((this.progressChangeListener == null) ? (that.progressChangeListener() == null) : this.progressChangeListener.equals(that.progressChangeListener()))
           && ((this.speechPlayer == null) ? (that.speechPlayer() == null) : this.speechPlayer.equals(that.speechPlayer()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 then XORs in that field's hash; int
    // overflow wraps silently, and the field order must stay in step with equals.
    int h$ = 1;
    h$ *= 1000003;
    // A null field adds 0, so options that differ only by one null field and another whose hash is
    // 0 collide.
    h$ ^= (accessKey == null) ? 0 : this.accessKey.hashCode();
    h$ *= 1000003;
    h$ ^= this.directionsRoute.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h$ ^= this.shouldSimulateRoute ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (navigationListener == null) ? 0 : this.navigationListener.hashCode();
    h$ *= 1000003;
    h$ ^= (progressChangeListener == null) ? 0 : this.progressChangeListener.hashCode();
    h$ *= 1000003;
    h$ ^= (speechPlayer == null) ? 0 : this.speechPlayer.hashCode();
    return h$;
  }

  public static final class Builder extends NavigationViewOptions.Builder {
    public String accessKey;
    public MFRoute directionsRoute;
    /**
     * A Boolean rather than a boolean, so null can mean "never set" and build() can report it; a
     * primitive would quietly default to false.
     */
    public Boolean shouldSimulateRoute;
    public NavigationListener navigationListener;
    public RouteObserver progressChangeListener;
    public SpeechPlayer speechPlayer;

    public Builder() {}

    @Override
    public NavigationViewOptions.Builder accessKey(@Nullable String accessKey) {
      this.accessKey = accessKey;
      return this;
    }

    @Override
    public NavigationViewOptions.Builder directionsRoute(MFRoute directionsRoute) {
      // A null route fails here with NullPointerException, while a route that was never set is
      // reported later by build() as IllegalStateException.
      if (directionsRoute == null) {
        throw new NullPointerException("Null directionsRoute");
      }
      this.directionsRoute = directionsRoute;
      return this;
    }

    @Override
    public NavigationViewOptions.Builder shouldSimulateRoute(boolean shouldSimulateRoute) {
      this.shouldSimulateRoute = shouldSimulateRoute;
      return this;
    }

    @Override
    public NavigationViewOptions.Builder navigationListener(
        @Nullable NavigationListener navigationListener) {
      this.navigationListener = navigationListener;
      return this;
    }

    @Override
    public NavigationViewOptions.Builder progressChangeListener(
        @Nullable RouteObserver progressChangeListener) {
      this.progressChangeListener = progressChangeListener;
      return this;
    }

    @Override
    public NavigationViewOptions.Builder speechPlayer(@Nullable SpeechPlayer speechPlayer) {
      this.speechPlayer = speechPlayer;
      return this;
    }


    @Override
    public NavigationViewOptions build() {
      // Collects the names of every missing property, so with neither set the message is "Missing
      // required properties: directionsRoute shouldSimulateRoute".
      String missing = "";
      if (directionsRoute == null) {
        missing += " directionsRoute";
      }
      if (shouldSimulateRoute == null) {
        missing += " shouldSimulateRoute";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // shouldSimulateRoute is unboxed here; the check above guarantees it is not null.
      return new NavigationViewOptionsImpl(
        accessKey,
        directionsRoute,
        shouldSimulateRoute,
        navigationListener,
        progressChangeListener,
        speechPlayer
      );
    }
  }

}
