package app.navigation.location;

public class ServiceHolder {

    /**
     * Holds the controller reference only; no behaviour is attached.
     */
    public final NavigationController service;

    public ServiceHolder(NavigationController service) {
        this.service = service;
    }
}
