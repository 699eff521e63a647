/*
 * Captures one route progress update as what the maneuver display needs: the distance left on the
 * current step, the current step's street name, and the instruction and icon of the step after it.
 */
package app.navigation;

import android.content.Context;

import app.navigation.location.NavUtils;
import app.navigation.model.RouteProgress;
import app.navigation.model.StepProgress;

import vn.tormerel.navigation.R;
import vn.tormerel.services.direction.MFRoute;

public class ManeuverInfo {

  public String instruction;
  public int icon;
  public String streetName;
  public String distanceText;
  public double distance;

  public ManeuverInfo(Context context, RouteProgress info) {
    distance = info.stepProgress.getSegment().getDistance();
    distanceText = NavUtils.formatDistance(distance);

    StepProgress stepProgress = info.stepProgress;
    MFRoute.Step step = stepProgress.step;

    MFRoute.Step nextStep = null;
    // A next step exists only when the current index is not the leg's last; e.g. with 5 steps,
    // index 3 gets step 4 and index 4 gets none.
    if (stepProgress.leg.getSteps().length - 1 > stepProgress.index) {
      nextStep = stepProgress.leg.getSteps()[stepProgress.index + 1];
    }

    if (nextStep == null) {
      instruction = "";
    } else {
      instruction = nextStep.getInstruction();
    }
    streetName = step.getStreetName();
    if (streetName == null) {
      streetName = "";
    }
    if (nextStep != null) {
      icon = NavUtils.getManeuverIcon(nextStep.getManeuver());
    } else {
      // On the last step the instruction stays empty and the finish icon is shown.
      icon = R.drawable.ic_navigation_finish;
    }

  }

  public String getStreetName() {
    return streetName;
  }

  public int getIcon() {
    return icon;
  }

  public String getDistanceText() {
    return distanceText;
  }
}
