/*
 * Declares an empty class that has no fields, constructors or methods of its own.
 */
package app.navigation.location;

public class NavigationConfig {
}
