/*
 * Declares an empty interface with no methods; LocationProviderHolder stores a
 * NavigationNotification under this type.
 */
package app.navigation.location;

public interface LocationProvider {
}
