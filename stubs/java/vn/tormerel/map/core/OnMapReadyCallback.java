// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.core;

public interface OnMapReadyCallback {

    void onMapReady(Map4D map);
}
