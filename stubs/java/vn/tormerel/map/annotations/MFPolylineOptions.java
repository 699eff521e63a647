// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.annotations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.tormerel.types.MFLocationCoordinate;

/**
 * What a polyline is made from; each setter returns these options for chaining.
 */
public class MFPolylineOptions {

    final List<MFLocationCoordinate> points = new ArrayList<>();
    int color = 0xFF000000;
    float width = 1.0f;
    float zIndex;

    public MFPolylineOptions() {
    }

    /** Appends the points, in order. */
    public MFPolylineOptions add(MFLocationCoordinate... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public MFPolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public MFPolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public MFPolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
