/*
 * Flips overview mode on the shared NavigationState, then hands the new value to the view, so the
 * flag and the view agree.
 */
package app.navigation.listener;

import android.view.View;

import app.navigation.NavigationState;

public class OverviewClickListener
        implements View.OnClickListener {

    public NavigationState host;

    public OverviewClickListener(NavigationState navigationState) {
        this.host = navigationState;
    }

    @Override
    public void onClick(View v) {
        host.overviewMode = !host.overviewMode;
        host.view.enableOverviewMode(host.overviewMode);
    }
}
