// Stand-in for the map maker's directions service (vn.tormerel.services), which can't be had:
// own code written from the library's callers, not the maker's implementation.
package vn.tormerel.services.direction;

import vn.tormerel.types.MFLocationCoordinate;

/**
 * A point a route must pass, with a name (may be empty).
 */
public class MFWaypoint {

    private final MFLocationCoordinate coordinate;
    private final String name;

    public MFWaypoint(MFLocationCoordinate coordinate, String name) {
        this.coordinate = coordinate;
        this.name = name;
    }

    public MFLocationCoordinate getCoordinate() {
        return coordinate;
    }
}
