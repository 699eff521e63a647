/*
 * Pairs a navigation session with a ServiceHolder created around this controller at construction.
 */
package app.navigation.location;

public class NavigationController {
    public final NavigationSession session;
    public final ServiceHolder presenter;

    public NavigationController(NavigationSession session) {
        this.session = session;
        this.presenter = new ServiceHolder(this);
    }
}
