/*
 * Leaves overview mode on the shared state, then asks the view to reset the camera position and
 * hide the recenter button.
 */
package app.navigation.listener;

import android.view.View;

import app.navigation.NavigationState;

public class RecenterClickListener
        implements View.OnClickListener {

    public NavigationState host;

    public RecenterClickListener(NavigationState navigationState) {
        this.host = navigationState;
    }

    @Override
    public void onClick(View v) {
        host.overviewMode = false;
        host.view.resetCameraPosition();
        host.view.hideRecenterBtn();
    }
}
