// Stand-in for the map maker's directions service (vn.tormerel.services), which can't be had:
// own code written from the library's callers, not the maker's implementation.
package vn.tormerel.services.direction;

/**
 * The travel mode of a route request. The library only carries a route's mode over to a new
 * request and names no mode, so none is declared here.
 */
public enum MFTravelMode {
}
