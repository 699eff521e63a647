// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.core;

/**
 * How the map switches between 2D and 3D; Manual: only by Map4D.enable3DMode.
 */
public enum MFSwitchMode {
    Manual
}
