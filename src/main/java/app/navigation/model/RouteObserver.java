package app.navigation.model;

/**
 * Marker interface with no members; nothing in these files implements or checks for it.
 */
public interface RouteObserver {}
