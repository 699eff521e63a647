/*
 * Hides or shows the view's recenter button as the bottom sheet changes state: dragging or
 * expanding hides it, collapsing restores it only in one follow mode, and other states leave it as
 * it is.
 */
package app.navigation;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import vn.tormerel.navigation.ui.NavigationView;

public class NavigationSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

  public final NavigationView view;

  public NavigationSheetCallback(NavigationView view) {
    this.view = view;
  }

  @Override
  public void onStateChanged(@NonNull View bottomSheet, int newState) {
    if (newState == BottomSheetBehavior.STATE_DRAGGING ||
        newState == BottomSheetBehavior.STATE_EXPANDED) {
      view.recenterButton.setVisibility(View.GONE);
    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
      int followMode = view.routeRenderer.followMode;
      // Follow mode 1, a camera that no longer follows the user, is the only value that restores
      // the button on collapse.
      if (followMode == 1) {
        view.recenterButton.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onSlide(@NonNull View bottomSheet, float slideOffset) {

  }
}
