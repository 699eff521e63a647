/*
 * Pairs a location provider, built as a NavigationNotification from the given Context, with an
 * enabled flag that starts as true.
 */
package app.navigation.location;

import android.content.Context;

public class LocationProviderHolder {

    public LocationProvider locationProvider;
    public boolean enabled;

    public LocationProviderHolder(Context context) {
        enabled = true;
        locationProvider = new NavigationNotification(context);
    }

}
