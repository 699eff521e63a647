package app.navigation.banner;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import app.navigation.location.NavUtils;
import app.navigation.model.RouteProgress;
import vn.tormerel.services.direction.MFRoute;

/**
 * The trip summary at a progress update: distance and time left to the destination, and the
 * arrival time.
 */
public class BannerInstruction {

  public final String distanceRemaining;
  public final String timeRemaining;
  public final String arrivalTime;

  public BannerInstruction(Context context, RouteProgress progress) {
    MFRoute.Leg[] legs = progress.route.getLegs();
    MFRoute.Leg leg = legs[progress.getLegIndex()];
    double distance = progress.getDistanceRemaining();
    // The current leg's time is its duration scaled by the part of the leg still ahead.
    double legDistance = leg.getDistance().getValue();
    // For example, a 1000 m, 200 s leg with 250 m left gives 50 s. A leg of zero length counts no
    // time.
    double duration = legDistance > 0 ? leg.getDuration().getValue() * distance / legDistance : 0;
    // Later legs are counted whole.
    for (int i = progress.getLegIndex() + 1; i < legs.length; i++) {
      distance += legs[i].getDistance().getValue();
      duration += legs[i].getDuration().getValue();
    }
    distanceRemaining = NavUtils.formatDistance(distance);
    timeRemaining = NavUtils.formatTime(context, duration);
    Calendar calendar = Calendar.getInstance();
    // Fractions of a second are dropped.
    calendar.add(Calendar.SECOND, (int) duration);
    // Hour without padding, minutes always two digits, as in 9:05.
    arrivalTime = String.format(Locale.getDefault(), "%tk:%tM", calendar, calendar);
  }
}
