/*
 * Bundles the view listener with camera-lock, route-shown and overview-mode flags, all starting
 * false.
 */
package app.navigation;

public class NavigationState {

  public NavigationViewListener view;
  public boolean cameraLocked = false;
  public boolean routeShown;
  public boolean overviewMode = false;

  public NavigationState(NavigationViewListener viewListener) {
    this.view = viewListener;
  }
}
