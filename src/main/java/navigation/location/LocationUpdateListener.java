package navigation.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public class LocationUpdateListener
        implements LocationListener {

    public final DeviceLocationSource publisher;

    public LocationUpdateListener(DeviceLocationSource publisher) {
        this.publisher = publisher;
    }

    public void onLocationChanged(Location location) {
        // Null fixes are logged and dropped; current and last locations stay unchanged.
        if (location == null) {
            Log.d(DeviceLocationSource.TAG, "location == null");
            return;
        }
        // Shifts current to last before choosing, so selectBetterLocation compares the new fix
        // with the previous one, not itself.
        DeviceLocationSource.setLastLocation(publisher, DeviceLocationSource.getCurrentLocation(publisher));
        DeviceLocationSource.setCurrentLocation(publisher,
                publisher.selectBetterLocation(location, DeviceLocationSource.getLastLocation(publisher)));
        // Publishes whichever fix won, which may be the older one rather than the fix just
        // received.
        publisher.source.publishLocation(DeviceLocationSource.getCurrentLocation(publisher));
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {}

    public void onProviderEnabled(String provider) {}

    public void onProviderDisabled(String provider) {}
}
