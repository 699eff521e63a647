/*
 * Forwards a cancel click to the NavigationRunner's listener, read at click time so it follows
 * whatever startNavigation last stored; a null listener makes the click do nothing.
 */
package app.navigation.listener;

import android.view.View;

import navigation.view.NavigationRunner;

import vn.tormerel.navigation.ui.NavigationListener;

public class CancelClickListener
        implements View.OnClickListener {

    public NavigationRunner navigationRunner;

    public CancelClickListener(NavigationRunner service) {
        navigationRunner = service;
    }

    @Override
    public void onClick(View v) {
        NavigationListener listener;
        if ((listener = navigationRunner.navigationListener) != null) {
            listener.onCancelNavigation();
        }
    }
}
