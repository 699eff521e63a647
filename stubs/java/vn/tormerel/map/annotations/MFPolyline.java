// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.annotations;

import java.util.ArrayList;
import java.util.List;

import vn.tormerel.types.MFLocationCoordinate;

/**
 * A polyline on the map, holding what its options gave it; its colour can be changed.
 */
public class MFPolyline {

    private final List<MFPolyline> owner;
    private final List<MFLocationCoordinate> points;
    private int color;
    private final float width;
    private final float zIndex;

    /**
     * Made by Map4D.addPolyline; owner is the map's list of polylines, which this polyline is on
     * until {@link #remove()}. Public only because the map is in another package.
     */
    public MFPolyline(MFPolylineOptions options, List<MFPolyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.zIndex = options.zIndex;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Takes the polyline off the map. */
    public void remove() {
        owner.remove(this);
    }
}
