// Stand-in for the map maker's directions service (vn.tormerel.services), which can't be had:
// own code written from the library's callers, not the maker's implementation.
package vn.tormerel.services.direction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import vn.tormerel.types.MFLocationCoordinate;

/**
 * A route: the options it was asked with, the waypoints snapped to the road, and a leg per pair of
 * consecutive waypoints, each made of steps. Distances are in metres, durations in seconds.
 * <p>
 * Its JSON form is the plain Gson form of the fields (see {@link #fromJson(String)}); a parcel
 * holds that JSON text.
 */
public class MFRoute implements Parcelable {

    private static final Gson GSON = new Gson();

    private final MFRouteOptions options;
    private final MFLocationCoordinate[] snappedCoordinates;
    private final Leg[] legs;

    MFRoute(MFRouteOptions options, MFLocationCoordinate[] snappedCoordinates, Leg[] legs) {
        this.options = options;
        this.snappedCoordinates = snappedCoordinates;
        this.legs = legs;
    }

    /**
     * Reads a route from its JSON text.
     */
    public static MFRoute fromJson(String json) {
        return GSON.fromJson(json, MFRoute.class);
    }

    public MFRouteOptions getOptions() {
        return options;
    }

    public MFLocationCoordinate[] getSnappedCoordinates() {
        return snappedCoordinates;
    }

    public Leg[] getLegs() {
        return legs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }

    public static final Creator<MFRoute> CREATOR = new Creator<MFRoute>() {
        @Override
        public MFRoute createFromParcel(Parcel in) {
            return fromJson(in.readString());
        }

        @Override
        public MFRoute[] newArray(int size) {
            return new MFRoute[size];
        }
    };

    /**
     * How routes are weighed. The library only carries a route's weighting over to a new request
     * and names no weighting, so none is declared here.
     */
    public enum Weighting {
    }

    /** A length in metres. */
    public static class Distance {
        private final double value;

        Distance(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    /** A time in seconds. */
    public static class Duration {
        private final double value;

        Duration(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    /**
     * The part of the route between two consecutive waypoints; it ends at the second one.
     */
    public static class Leg {
        private final Distance distance;
        private final Duration duration;
        private final MFLocationCoordinate endCoordinate;
        private final Step[] steps;

        Leg(Distance distance, Duration duration, MFLocationCoordinate endCoordinate, Step[] steps) {
            this.distance = distance;
            this.duration = duration;
            this.endCoordinate = endCoordinate;
            this.steps = steps;
        }

        public Distance getDistance() {
            return distance;
        }

        public Duration getDuration() {
            return duration;
        }

        public MFLocationCoordinate getEndCoordinate() {
            return endCoordinate;
        }

        public Step[] getSteps() {
            return steps;
        }
    }

    /**
     * One maneuver and the way after it: the maneuver and its instruction are at the start
     * coordinate; coordinates run from the start, and the step ends at the end coordinate (the
     * next step's start).
     */
    public static class Step {
        private final MFManeuver maneuver;
        private final String instruction;
        private final String streetName;
        private final Distance distance;
        private final Duration duration;
        private final MFLocationCoordinate startCoordinate;
        private final MFLocationCoordinate endCoordinate;
        private final MFLocationCoordinate[] coordinates;

        Step(MFManeuver maneuver, String instruction, String streetName, Distance distance,
             Duration duration, MFLocationCoordinate startCoordinate,
             MFLocationCoordinate endCoordinate, MFLocationCoordinate[] coordinates) {
            this.maneuver = maneuver;
            this.instruction = instruction;
            this.streetName = streetName;
            this.distance = distance;
            this.duration = duration;
            this.startCoordinate = startCoordinate;
            this.endCoordinate = endCoordinate;
            this.coordinates = coordinates;
        }

        public MFManeuver getManeuver() {
            return maneuver;
        }

        public String getInstruction() {
            return instruction;
        }

        public String getStreetName() {
            return streetName;
        }

        public Distance getDistance() {
            return distance;
        }

        public Duration getDuration() {
            return duration;
        }

        public MFLocationCoordinate getStartCoordinate() {
            return startCoordinate;
        }

        public MFLocationCoordinate getEndCoordinate() {
            return endCoordinate;
        }

        public MFLocationCoordinate[] getCoordinates() {
            return coordinates;
        }
    }
}
