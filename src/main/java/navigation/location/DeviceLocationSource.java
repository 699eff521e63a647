package navigation.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Location updates from the device's GPS and network providers, about one a second.
 */
public class DeviceLocationSource extends LocationSource {

    public static final String TAG = "DeviceLocationSource";
    // Fixes further apart than this are judged by age alone.
    public static final long SIGNIFICANT_TIME = 2 * 60 * 1000;
    // A newer fix that is this many metres less accurate loses.
    public static final float SIGNIFICANT_ACCURACY = 200;

    public final LocationManager locationManager;
    public final LocationUpdateListener listener;
    public Location currentLocation;
    public Location lastLocation;

    public DeviceLocationSource(Context context) {
        super(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        listener = new LocationUpdateListener(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startUpdates() {
        // Both providers feed the same listener on the main looper. A distance of 0 keeps fixes
        // coming while standing still.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
    }

    @Override
    public void stopUpdates() {
        // A single call removes both providers' requests, since they share the listener.
        locationManager.removeUpdates(listener);
    }

    /**
     * A fix much newer than the other wins; otherwise the more accurate one, or the newer one
     * unless it is much less accurate.
     */
    public Location selectBetterLocation(Location location, Location other) {
        if (other == null) {
            return location;
        }
        // Positive when location is the newer fix.
        long timeDelta = location.getTime() - other.getTime();
        if (timeDelta > SIGNIFICANT_TIME) {
            return location;
        } else if (timeDelta < -SIGNIFICANT_TIME) {
            return other;
        }
        float accuracyDelta = location.getAccuracy() - other.getAccuracy();
        // For example, a fix 30 s newer and 150 m less accurate wins, while one 250 m less
        // accurate loses. Two fixes with the same time and accuracy keep other.
        if (accuracyDelta < 0 || (timeDelta > 0 && accuracyDelta <= SIGNIFICANT_ACCURACY)) {
            return location;
        }
        return other;
    }

    public static Location getCurrentLocation(DeviceLocationSource source) {
        return source.currentLocation;
    }

    public static Location setCurrentLocation(DeviceLocationSource source, Location location) {
        return source.currentLocation = location;
    }

    public static Location getLastLocation(DeviceLocationSource source) {
        return source.lastLocation;
    }

    public static Location setLastLocation(DeviceLocationSource source, Location location) {
        return source.lastLocation = location;
    }
}
