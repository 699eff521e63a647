package app.navigation.listener;

import vn.tormerel.services.direction.MFRoute;

/**
 * Receives the routes that a route request answers with.
 */
public interface ModeCallback {

    void onRoutesReceived(MFRoute[] routes);
}
