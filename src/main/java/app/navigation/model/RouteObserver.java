package app.navigation.model;

import android.location.Location;

/**
 * Receives each location and progress update of the session; ProgressListenerAdapter implements it
 * to hand both to the view model.
 */
public interface RouteObserver {

  void onLocationUpdate(Location location);

  void onProgressUpdate(RouteProgress progress);
}
