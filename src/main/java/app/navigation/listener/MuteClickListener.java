/*
 * Passes each mute-button click straight to the shared NavigationState's view, which receives only
 * the toggle event; no muted flag is kept here.
 */
package app.navigation.listener;

import android.view.View;

import app.navigation.NavigationState;

public class MuteClickListener
        implements View.OnClickListener {

    public NavigationState host;

    public MuteClickListener(NavigationState navigationState) {
        this.host = navigationState;
    }

    @Override
    public void onClick(View v) {
        host.view.onMuteButtonToggle();
    }
}
