package app.navigation.listener;

/**
 * Empty marker type; no members are declared here.
 */
public interface ButtonCallback {
}
