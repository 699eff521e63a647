package app.navigation.location;

public class NavigationController {
    public final NavigationSession navigation;
    public final ServiceHolder presenter;

    /**
     * The holder is given this controller when it is created.
     */
    public NavigationController(NavigationSession navigation) {
        this.navigation = navigation;
        this.presenter = new ServiceHolder(this);
    }
}
