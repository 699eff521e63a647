/*
 * Holds one NavigationController reference, fixed when constructed.
 */
package app.navigation.location;

public class ServiceHolder {

    public final NavigationController controller;

    public ServiceHolder(NavigationController controller) {
        this.controller = controller;
    }
}
