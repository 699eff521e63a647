package vn.tormerel.navigation.ui;

/**
 * Listeners for navigation events.
 * <p>
 * This interface is attached to a {@code NavigationViewOptions.Builder}
 * before passing in the options into {@code NavigationView}.
 */
public interface NavigationListener {

    /**
     * Called when the navigation has started.
     */
    void onNavigationStart();

    /**
     * Called while the navigation is running.
     */
    void onNavigationRunning();


    /**
     * Called when the navigation has finished.
     */
    void onNavigationFinished();

    /**
     * Called when the navigation is canceled.
     */
    void onCancelNavigation();
}
