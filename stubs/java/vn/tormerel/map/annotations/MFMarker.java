// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.annotations;

import android.view.View;

import java.util.List;

import vn.tormerel.types.MFLocationCoordinate;

/**
 * A marker on the map, holding what its options gave it plus the rotation set later.
 */
public class MFMarker {

    private final List<MFMarker> owner;
    private MFLocationCoordinate position;
    private double rotation;
    private final MFBitmapDescriptor icon;
    private final View iconView;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;

    /**
     * Made by Map4D.addMarker; owner is the map's list of markers, which this marker is on until
     * {@link #remove()}. Public only because the map is in another package.
     */
    public MFMarker(MFMarkerOptions options, List<MFMarker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.iconView = options.iconView;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
    }

    public MFLocationCoordinate getPosition() {
        return position;
    }

    public void setPosition(MFLocationCoordinate position) {
        this.position = position;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    /** Takes the marker off the map. */
    public void remove() {
        owner.remove(this);
    }
}
