// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.camera;

import vn.tormerel.types.MFLocationCoordinate;

/**
 * A change of camera made by {@link MFCameraUpdateFactory}: a whole new position, or a new target
 * with or without a new zoom (bearing and tilt kept).
 */
public class MFCameraUpdate {

    private final MFCameraPosition position;
    private final MFLocationCoordinate target;
    private final Double zoom;

    MFCameraUpdate(MFCameraPosition position, MFLocationCoordinate target, Double zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * The camera that results from applying this update to the current one. Public only because
     * the map (another package) applies it.
     */
    public MFCameraPosition applyTo(MFCameraPosition current) {
        if (position != null) {
            return position;
        }
        return new MFCameraPosition(target,
                zoom != null ? zoom : current.zoom,
                current.tilt,
                current.bearing);
    }
}
