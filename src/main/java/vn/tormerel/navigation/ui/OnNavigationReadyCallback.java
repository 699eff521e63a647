/*
 * Callback the navigation view calls, with true, once its map is ready.
 */
package vn.tormerel.navigation.ui;

public interface OnNavigationReadyCallback {

    void onNavigationReady(boolean isRunning);
}
