// Stand-in for the map maker's SDK (vn.tormerel.types), which can't be had: own code written from
// the library's callers, not the maker's implementation.
package vn.tormerel.types;

/**
 * A latitude/longitude pair in degrees. Two coordinates are equal when both values are equal.
 */
public class MFLocationCoordinate {

    /** Mean earth radius in metres, used for distances on the sphere. */
    private static final double EARTH_RADIUS = 6371008.8;

    private final double latitude;
    private final double longitude;

    public MFLocationCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Great-circle distance to the other coordinate in metres (haversine).
     */
    public double distance(MFLocationCoordinate other) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(other.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(other.longitude - longitude);
        double sinLat = Math.sin(dLat / 2);
        double sinLng = Math.sin(dLng / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /**
     * The component difference this minus other, as a coordinate.
     */
    public MFLocationCoordinate subtract(MFLocationCoordinate other) {
        return new MFLocationCoordinate(latitude - other.latitude, longitude - other.longitude);
    }

    @Override
    public MFLocationCoordinate clone() {
        return new MFLocationCoordinate(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MFLocationCoordinate)) {
            return false;
        }
        MFLocationCoordinate that = (MFLocationCoordinate) o;
        return Double.compare(latitude, that.latitude) == 0
                && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }
}
