/*
 * Receives Android location fixes for a DeviceLocationSource, keeps its current fix and the one
 * before it, and publishes the better of the new fix and the previous one through the source's
 * publisher; null fixes are only logged, and the status and provider callbacks do nothing.
 */
package navigation.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public class LocationUpdateListener
        implements LocationListener {

    public final DeviceLocationSource source;

    public LocationUpdateListener(DeviceLocationSource source) {
        this.source = source;
    }

    public void onLocationChanged(Location location) {
        if (location == null) {
            Log.d(DeviceLocationSource.TAG, "location == null");
            return;
        }
        // Shifted first so selectBetterLocation compares against the fix from the previous
        // callback.
        DeviceLocationSource.setLastLocation(source, DeviceLocationSource.getCurrentLocation(source));
        DeviceLocationSource.setCurrentLocation(source,
                source.selectBetterLocation(location, DeviceLocationSource.getLastLocation(source)));
        source.publisher.publishLocation(DeviceLocationSource.getCurrentLocation(source));
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {}

    public void onProviderEnabled(String provider) {}

    public void onProviderDisabled(String provider) {}
}
