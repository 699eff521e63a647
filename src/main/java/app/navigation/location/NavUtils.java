/*
 * Static helpers for navigation: slicing route geometry, projecting a point onto a segment,
 * formatting distances and durations, mapping maneuvers to drawables and checking permission
 * state. The methods keep no state; the single static field is a shared text-to-speech handle.
 */
package app.navigation.location;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.navigation.location2.TtsApi;
import vn.tormerel.navigation.R;
import vn.tormerel.services.direction.MFManeuver;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.types.MFLocationCoordinate;

public class NavUtils {
    public static TtsApi ttsApi;

    /**
     * Returns one step's coordinates. It falls back to the passed list when there are no legs, the
     * leg has no steps, stepIdx is out of range, the step is null or the step has no coordinates.
     * legIdx must be a valid leg index, as only stepIdx is range-checked.
     */
    public static List<MFLocationCoordinate> getStepCoordinates(MFRoute route,
                                                                List<MFLocationCoordinate> coordinates, int legIdx, int stepIdx) {
        List<MFRoute.Leg> legs = Arrays.asList(route.getLegs());
        if (legs == null || legs.isEmpty()) {
            return coordinates;
        }

        List<MFRoute.Step> steps = Arrays.asList(legs.get(legIdx).getSteps());
        if (steps == null || steps.isEmpty()) {
            return coordinates;
        }

        if (stepIdx < 0 || stepIdx > steps.size() - 1) {
            return coordinates;
        }

        MFRoute.Step currentStep = steps.get(stepIdx);
        if (currentStep == null) {
            return coordinates;
        }

        List<MFLocationCoordinate> stepCoordinates = Arrays.asList(currentStep.getCoordinates());
        return stepCoordinates.size() > 0 ? stepCoordinates : coordinates;
    }

    /**
     * Runtime permissions start at API 23, so older versions give false. Otherwise the result is
     * true whenever no rationale should be shown, a null activity included.
     */
    public static boolean isPermissionPermanentlyDenied(@Nullable Activity activity,
                                                        @NonNull String permission) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return false;
        }
        boolean shouldShowRational = activity != null && ActivityCompat
                .shouldShowRequestPermissionRationale(activity, permission);
        return !shouldShowRational;
    }

    public static String formatDistance(double meters) {
        // Zero and negative distances return early, which also keeps log10 away from non-positive
        // input.
        if (meters <= 0.0) {
            return "0 m";
        }
        String[] units = new String[]{"m", "km", "Mm", "Gm"};
        // Counts thousand-groups: 1500 gives 3.18 / 3 = 1, so 1.5 km; 999 gives 0, so 999 m;
        // 1,500,000 gives 2, so 1.5 Mm. Values below 1 give a negative quotient that the cast
        // truncates to 0.
        int digitGroups = (int) (Math.log10(meters) / Math.log10(1000));
        if (digitGroups > 0) {
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
            return decimalFormat.format(meters / Math.pow(1000, digitGroups)) + " " + units[digitGroups];
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#,###");
            return decimalFormat.format(meters / Math.pow(1000, digitGroups)) + " m";
        }
    }

    /**
     * Formats a duration in seconds as days, hours and minutes, or seconds alone under a minute,
     * with the units of the context's language.
     */
    public static String formatTime(Context context, double duration) {
        // Worked example: 3725 s splits into 0 days, 1 hour, 2 minutes and 5 seconds, giving 1 hr
        // 2 min with localized units. Fractions are dropped by the cast and negatives clamp to 0.
        long secondsLeft = (long) duration;
        secondsLeft = secondsLeft < 0L ? 0L : secondsLeft;
        long days = TimeUnit.SECONDS.toDays(secondsLeft);
        secondsLeft -= TimeUnit.DAYS.toSeconds(days);
        long hours = TimeUnit.SECONDS.toHours(secondsLeft);
        secondsLeft -= TimeUnit.HOURS.toSeconds(hours);
        long minutes = TimeUnit.SECONDS.toMinutes(secondsLeft);
        secondsLeft -= TimeUnit.MINUTES.toSeconds(minutes);
        long seconds = secondsLeft;
        // Seconds round into minutes only here: 45 s becomes 1 min, and because minutes is then
        // non-zero the seconds text is skipped, while 20 s stays 20 sec.
        if (seconds >= 30) {
            minutes++; // round up
        }

        Resources res = context.getResources();
        String finalTime = "";
        finalTime += (days != 0L) ?
                String.format("%d %s ", days, res.getQuantityString(R.plurals.numberOfDays, (int) days)) : "";
        finalTime += (hours != 0L) ?
                String.format("%d %s ", hours, context.getString(R.string.hr)) : "";
        finalTime += (minutes != 0L) ?
                String.format("%d %s ", minutes, context.getString(R.string.min)) : "";
        finalTime += (days == 0L && hours == 0L && minutes == 0L) ?
                (seconds != 0L) ?
                        String.format("%d %s ", seconds, context.getString(R.string.sec)) : "" : "";
        // When every unit is zero and no seconds text was added, as for 0 s, the result is 0 min
        // rather than an empty string.
        finalTime = (days == 0L && hours == 0L && minutes == 0L) ?
                ((finalTime.isEmpty()) ?
                        String.format("%d %s ", 0, context.getString(R.string.min)) : finalTime) : finalTime;
        return finalTime.trim();
    }

    /**
     * Gets the nearest coordinate on a segment to the specified point.
     */
    public static MFLocationCoordinate nearestPointOnSegment(MFLocationCoordinate point,
                                                             MFLocationCoordinate segmentEnd1, MFLocationCoordinate segmentEnd2) {
        // A null second end or a zero-length segment returns the first end, which also keeps
        // distance2 from being zero in the division below.
        if (segmentEnd2 == null || segmentEnd1.equals(segmentEnd2)) {
            return segmentEnd1;
        }
        double x1 = segmentEnd1.getLatitude();
        double y1 = segmentEnd1.getLongitude();
        double x2 = segmentEnd2.getLatitude();
        double y2 = segmentEnd2.getLongitude();

        double distance2 = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);

        // Find parameterized location [t] that corresponds to the closest coordinate on the segment.
        double px = point.getLatitude();
        double py = point.getLongitude();
        // Latitude and longitude are treated as plane coordinates: for segment (0,0)-(0,2) and
        // point (1,1), distance2 is 4 and t is 2/4 = 0.5, giving (0,1); t outside 0..1 clamps to
        // the nearer end.
        double t = ((px - x1) * (x2 - x1) + (py - y1) * (y2 - y1)) / distance2;
        if (t < 0) {
            return segmentEnd1;
        } else if (t > 1) {
            return segmentEnd2;
        } else {
            return new MFLocationCoordinate(x1 + (x2 - x1) * t, y1 + (y2 - y1) * t);
        }
    }

    /**
     * Concatenates the coordinates of every step of every leg in order, then appends the last
     * leg's end coordinate; a null route or one without legs gives an empty list.
     */
    public static List<MFLocationCoordinate> getRouteCoordinates(MFRoute route) {
        List<MFLocationCoordinate> coordinates = new ArrayList<>();

        if (route != null) {
            MFRoute.Leg[] legs = route.getLegs();
            for (MFRoute.Leg leg : legs) {
                for (MFRoute.Step step : leg.getSteps()) {
                    coordinates.addAll(Arrays.asList(step.getCoordinates()));
                }
            }
            int size = legs.length;
            if (size > 0) {
                coordinates.add(legs[size - 1].getEndCoordinate());
            }
        }

        return coordinates;
    }

    /**
     * Maneuvers without a dedicated icon fall back to the finish drawable, as FINISH itself does.
     */
    public static int getManeuverIcon(MFManeuver maneuverType) {
        switch (maneuverType) {
            case FINISH:
                return R.drawable.ic_navigation_finish;
            case STRAIGHT:
                return R.drawable.icon_navigation_straight;
            case TURN_LEFT:
                return R.drawable.icon_navigation_turn_left;
            case TURN_RIGHT:
                return R.drawable.icon_navigation_turn_right;
            case KEEP_LEFT:
                return R.drawable.icon_navigation_keep_left;
            case KEEP_RIGHT:
                return R.drawable.icon_navigation_keep_right;
            case TURN_SHARP_LEFT:
                return R.drawable.icon_navigation_turn_sharp_left;
            case TURN_SHARP_RIGHT:
                return R.drawable.icon_navigation_turn_sharp_right;
            case TURN_SLIGHT_LEFT:
                return R.drawable.icon_navigation_slight_left;
            case TURN_SLIGHT_RIGHT:
                return R.drawable.icon_navigation_slight_right;
            case ROUND_ABOUT_LEFT:
                return R.drawable.icon_navigation_round_about_left;
            case ROUND_ABOUT_RIGHT:
                return R.drawable.icon_navigation_round_about_right;
            default:
                return R.drawable.ic_navigation_finish;
        }
    }

}
