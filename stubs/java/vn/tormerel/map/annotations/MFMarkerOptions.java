// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.annotations;

import android.view.View;

import vn.tormerel.types.MFLocationCoordinate;

/**
 * What a marker is made from; each setter returns these options for chaining.
 */
public class MFMarkerOptions {

    MFLocationCoordinate position;
    MFBitmapDescriptor icon;
    View iconView;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    float zIndex;

    public MFMarkerOptions() {
    }

    public MFMarkerOptions position(MFLocationCoordinate position) {
        this.position = position;
        return this;
    }

    public MFMarkerOptions icon(MFBitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MFMarkerOptions iconView(View iconView) {
        this.iconView = iconView;
        return this;
    }

    public MFMarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MFMarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
