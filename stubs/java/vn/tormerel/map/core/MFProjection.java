// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.core;

import android.graphics.Point;
import android.util.DisplayMetrics;

import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.types.MFLocationCoordinate;

/**
 * Screen point to coordinate on a web-mercator map of 256 dp tiles. The viewport is the screen in
 * dp, origin top-left, with the camera target at its centre, rotated by the camera bearing; tilt
 * is ignored.
 */
public class MFProjection {

    /** Size of one tile, in dp; the world is TILE_SIZE * 2^zoom dp wide. */
    static final double TILE_SIZE = 256.0;
    /** Mercator stops here, as web maps do. */
    private static final double MAX_LATITUDE = 85.05112878;

    private final DisplayMetrics metrics;

    MFProjection(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public MFLocationCoordinate coordinateForPoint(Point point, MFCameraPosition camera) {
        double width = metrics.widthPixels / metrics.density;
        double height = metrics.heightPixels / metrics.density;
        return offsetCoordinate(camera, point.x - width / 2.0, point.y - height / 2.0);
    }

    /**
     * The coordinate that lies dx, dy dp (screen axes: x right, y down) from the camera target.
     */
    static MFLocationCoordinate offsetCoordinate(MFCameraPosition camera, double dx, double dy) {
        double bearing = Math.toRadians(camera.getBearing());
        double cos = Math.cos(bearing);
        double sin = Math.sin(bearing);
        // Screen right is the compass direction bearing + 90, screen up is bearing itself.
        double worldDx = dx * cos - dy * sin;
        double worldDy = dx * sin + dy * cos;
        double scale = worldSize(camera.getZoom());
        double x = mercatorX(camera.getTarget().getLongitude()) + worldDx / scale;
        double y = mercatorY(camera.getTarget().getLatitude()) + worldDy / scale;
        return new MFLocationCoordinate(latitudeOf(y), longitudeOf(x));
    }

    static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2.0, zoom);
    }

    /** Longitude to 0..1 from west to east. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to 0..1 from north to south. */
    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0;
    }

    static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}
