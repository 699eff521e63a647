// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.camera;

import vn.tormerel.types.MFLocationCoordinate;

public final class MFCameraUpdateFactory {

    private MFCameraUpdateFactory() {
    }

    /** Moves to the given camera: target, zoom, tilt and bearing. */
    public static MFCameraUpdate newCameraPosition(MFCameraPosition position) {
        return new MFCameraUpdate(position, null, null);
    }

    /** Moves the target and sets the zoom; tilt and bearing are kept. */
    public static MFCameraUpdate newCoordinateZoom(MFLocationCoordinate target, double zoom) {
        return new MFCameraUpdate(null, target, zoom);
    }

    /** Moves the target only; zoom, tilt and bearing are kept. */
    public static MFCameraUpdate newCoordinate(MFLocationCoordinate target) {
        return new MFCameraUpdate(null, target, null);
    }
}
