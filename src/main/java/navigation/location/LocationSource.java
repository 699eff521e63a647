package navigation.location;

import android.content.Context;

/**
 * Source of location updates, which are handed to a {@link LocationPublisher}.
 */
public abstract class LocationSource {

  /**
   * Set by the LocationPublisher constructor, not here; stays null until a publisher wraps this
   * source.
   */
  public LocationPublisher publisher;
  public Context context;

  public LocationSource(Context context) {
    this.context = context;
  }

  /**
   * Start listening for location updates.
   */
  public abstract void startUpdates();

  /**
   * Remove any callbacks from this location source, disabling any location updates.
   */
  public abstract void stopUpdates();
}
