/*
 * Switches the view's 3D mode to the opposite of the host's cameraLocked flag; the flag itself is
 * not changed here.
 */
package app.navigation.listener;

import android.view.View;

import app.navigation.NavigationState;

public class Mode3DClickListener
        implements View.OnClickListener {

    public NavigationState host;

    public Mode3DClickListener(NavigationState navigationState) {
        this.host = navigationState;
    }

    @Override
    public void onClick(View v) {
        host.view.change3DMode(!host.cameraLocked);
    }
}
