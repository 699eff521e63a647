/*
 * Declares the calls the navigation screen offers for map drawing, camera control, markers, the
 * summary sheet, mute, recenter and overview mode, so navigation logic can drive the view through
 * this interface alone.
 */
package app.navigation;

import android.location.Location;

import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.types.MFLocationCoordinate;

public interface NavigationViewListener {

  void updateNavigationMap(Location location);

  void resetCameraPosition();

  void onMuteButtonToggle();

  boolean isRecenterButtonVisible();

  void hideRecenterBtn();

  void addMarker(MFLocationCoordinate coordinate);

  void drawRoute(MFRoute directionsRoute);

  void setSummaryBehaviorState(int bottomSheetState);

  void change3DMode(boolean is3DModeEnabled);

  void updateWayNameVisibility(boolean isRunning);

  void updateCameraRouteOverview();

  void startCamera(MFRoute route);

  void onStepItemClick(MFCameraPosition position);

  void resumeCamera(Location location);

  void enableOverviewMode(boolean isInOverviewMode);

}
