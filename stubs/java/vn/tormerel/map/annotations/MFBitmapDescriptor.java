// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.annotations;

/**
 * A marker image, here only the drawable resource it was made from.
 */
public class MFBitmapDescriptor {

    final int resourceId;

    MFBitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
