// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.annotations;

public final class MFBitmapDescriptorFactory {

    private MFBitmapDescriptorFactory() {
    }

    public static MFBitmapDescriptor fromResource(int resourceId) {
        return new MFBitmapDescriptor(resourceId);
    }
}
