// Stand-in for the map maker's directions service (vn.tormerel.services), which can't be had:
// own code written from the library's callers, not the maker's implementation.
package vn.tormerel.services.direction;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import vn.tormerel.services.MFServiceCallback;
import vn.tormerel.types.MFLocationCoordinate;

/**
 * Directions client. Without the maker's service it computes one route from the requested
 * waypoints alone: a leg per pair of consecutive waypoints along the straight line between them,
 * each leg a step from its start (points every ~50 m) and an arrival step at its end. Distances
 * come from the coordinates, durations from them at 10 m/s.
 */
public class MFDirection {

    /** Spacing of the points along a step, in metres. */
    private static final double POINT_SPACING = 50.0;
    /** Speed used for durations, in metres per second. */
    private static final double SPEED = 10.0;
    /** Heading changes up to this many degrees count as going straight on. */
    private static final double STRAIGHT_TOLERANCE = 30.0;

    private final MFDirectionOptions options;

    public MFDirection(MFDirectionOptions options) {
        this.options = options;
    }

    /**
     * Answers on the main looper, never inside this call: onSuccess with one route, or onError
     * when fewer than two waypoints were given.
     */
    public void calculate(MFRouteOptions routeOptions, final MFServiceCallback<MFRoute[]> callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        MFWaypoint[] waypoints = routeOptions == null ? null : routeOptions.getWaypoints();
        if (waypoints == null || waypoints.length < 2) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError("INVALID_REQUEST", "A route needs at least two waypoints");
                }
            });
            return;
        }
        final MFRoute route = computeRoute(routeOptions);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new MFRoute[]{route});
            }
        });
    }

    private static MFRoute computeRoute(MFRouteOptions routeOptions) {
        MFWaypoint[] waypoints = routeOptions.getWaypoints();
        boolean english = "en".equals(routeOptions.getLanguage());
        MFLocationCoordinate[] snapped = new MFLocationCoordinate[waypoints.length];
        for (int i = 0; i < waypoints.length; i++) {
            snapped[i] = waypoints[i].getCoordinate();
        }
        MFRoute.Leg[] legs = new MFRoute.Leg[waypoints.length - 1];
        for (int i = 0; i < legs.length; i++) {
            MFLocationCoordinate start = snapped[i];
            MFLocationCoordinate end = snapped[i + 1];
            MFManeuver maneuver = MFManeuver.STRAIGHT;
            if (i > 0) {
                maneuver = turnBetween(finalBearing(snapped[i - 1], start), initialBearing(start, end));
            }
            legs[i] = computeLeg(start, end, maneuver, english);
        }
        return new MFRoute(routeOptions, snapped, legs);
    }

    private static MFRoute.Leg computeLeg(MFLocationCoordinate start, MFLocationCoordinate end,
                                          MFManeuver maneuver, boolean english) {
        List<MFLocationCoordinate> points = new ArrayList<>();
        double length = start.distance(end);
        int count = Math.max(1, (int) Math.round(length / POINT_SPACING));
        for (int k = 0; k < count; k++) {
            double fraction = (double) k / count;
            points.add(new MFLocationCoordinate(
                    start.getLatitude() + (end.getLatitude() - start.getLatitude()) * fraction,
                    start.getLongitude() + (end.getLongitude() - start.getLongitude()) * fraction));
        }
        double distance = 0;
        for (int k = 0; k < points.size(); k++) {
            MFLocationCoordinate next = k + 1 < points.size() ? points.get(k + 1) : end;
            distance += points.get(k).distance(next);
        }

        MFRoute.Step drive = new MFRoute.Step(maneuver, instruction(maneuver, english), "",
                new MFRoute.Distance(distance), new MFRoute.Duration(distance / SPEED),
                start, end, points.toArray(new MFLocationCoordinate[points.size()]));
        MFRoute.Step arrive = new MFRoute.Step(MFManeuver.FINISH, instruction(MFManeuver.FINISH, english), "",
                new MFRoute.Distance(0), new MFRoute.Duration(0),
                end, end, new MFLocationCoordinate[0]);
        return new MFRoute.Leg(new MFRoute.Distance(distance), new MFRoute.Duration(distance / SPEED),
                end, new MFRoute.Step[]{drive, arrive});
    }

    /** STRAIGHT, TURN_LEFT or TURN_RIGHT from the heading before and the heading after. */
    private static MFManeuver turnBetween(double headingBefore, double headingAfter) {
        double change = headingAfter - headingBefore;
        while (change > 180) {
            change -= 360;
        }
        while (change <= -180) {
            change += 360;
        }
        if (change > STRAIGHT_TOLERANCE) {
            return MFManeuver.TURN_RIGHT;
        }
        if (change < -STRAIGHT_TOLERANCE) {
            return MFManeuver.TURN_LEFT;
        }
        return MFManeuver.STRAIGHT;
    }

    /**
     * The instruction in English or Vietnamese (the Vietnamese texts are written as escapes, so the
     * file is plain ASCII): Tiep tuc / Continue, Re trai / Turn left, Re phai / Turn right,
     * Den diem den / Arrive at destination.
     */
    private static String instruction(MFManeuver maneuver, boolean english) {
        switch (maneuver) {
            case TURN_LEFT:
                return english ? "Turn left" : "R\u1ebd tr\u00e1i";
            case TURN_RIGHT:
                return english ? "Turn right" : "R\u1ebd ph\u1ea3i";
            case FINISH:
                return english ? "Arrive at destination" : "\u0110\u1ebfn \u0111i\u1ec3m \u0111\u1ebfn";
            default:
                return english ? "Continue" : "Ti\u1ebfp t\u1ee5c";
        }
    }

    /** Compass heading in degrees (0 north, 90 east) leaving from towards to. */
    private static double initialBearing(MFLocationCoordinate from, MFLocationCoordinate to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Compass heading in degrees on arriving at to from from. */
    private static double finalBearing(MFLocationCoordinate from, MFLocationCoordinate to) {
        return (initialBearing(to, from) + 180) % 360;
    }
}
