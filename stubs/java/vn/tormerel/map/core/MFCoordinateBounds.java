// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.core;

import vn.tormerel.types.MFLocationCoordinate;

/**
 * The smallest latitude/longitude box holding the included coordinates (no wrap at 180 degrees).
 */
public class MFCoordinateBounds {

    final double south;
    final double west;
    final double north;
    final double east;

    MFCoordinateBounds(double south, double west, double north, double east) {
        this.south = south;
        this.west = west;
        this.north = north;
        this.east = east;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        Builder() {
        }

        public Builder include(MFLocationCoordinate coordinate) {
            south = Math.min(south, coordinate.getLatitude());
            north = Math.max(north, coordinate.getLatitude());
            west = Math.min(west, coordinate.getLongitude());
            east = Math.max(east, coordinate.getLongitude());
            return this;
        }

        /**
         * Throws IllegalStateException when nothing was included.
         */
        public MFCoordinateBounds build() {
            if (south > north) {
                throw new IllegalStateException("No coordinates included in the bounds");
            }
            return new MFCoordinateBounds(south, west, north, east);
        }
    }
}
