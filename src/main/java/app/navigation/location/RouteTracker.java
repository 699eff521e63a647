/*
 * Runs one tracking tick per second on a handler. Each tick advances the session's leg or step
 * when the current one is nearly done, snaps the last fix onto the current step's polyline,
 * recomputes step, leg and route distances, and stores a new progress in the session. It then
 * builds a route progress and a step progress from the shared route state, and decides whether the
 * user has arrived or moved far enough to count as off route. Finally it posts the result to the
 * UI handler and reposts itself. The session, the route and the route state are shared with the
 * connection and its service.
 */
package app.navigation.location;

import android.location.Location;
import android.os.Handler;

import java.util.Arrays;
import java.util.List;

import app.navigation.model.RouteProgress;
import app.navigation.model.RouteSegment;
import app.navigation.model.RouteStatus;
import app.navigation.model.StepProgress;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.types.MFLocationCoordinate;

public class RouteTracker implements Runnable{

    public final Handler handler;
    public final Handler uiHandler;
    public final RouteState navigationState;
    public final NavigationThread.ThreadCallback listener;
    public final NavigationConnection connection;
    /**
     * Position at which the last off-route change was reported; later fixes within 30 m of it do
     * not trigger another report.
     */
    public Location offRouteLocation = null;
    public Location lastLocation;

    public RouteTracker(RouteState state, NavigationConnection connection, Handler handler, Handler uiHandler, NavigationThread.ThreadCallback listener) {
        this.navigationState = state;
        this.connection = connection;
        this.handler = handler;
        this.uiHandler = uiHandler;
        this.listener = listener;
    }

    public static NavigationThread.ThreadCallback getListener(RouteTracker tracker) {
        return tracker.listener;
    }

    @Override
    public void run() {
        // The connection's route is only used to refresh the route state; every leg and step
        // lookup below goes through session.route.
        MFRoute route = connection.route;
        NavigationSession session = connection.controller.session;

        // Not yet on the last leg but close to the end of the current one: move on to the next leg.
        NavigationProgress progress = session.progress;
        int legIndex = progress.legIndex;
        // For example, with 3 legs, legs 0 and 1 have a next leg and leg 2 does not.
        boolean hasNextLeg = legIndex < (session.route.getLegs().length - 1);
        double distanceRemaining = progress.getDistanceRemaining();
        // With 8 m remaining the leg advances and with 12 m it does not; the -2 left by a reset
        // never passes this check.
        boolean isNearingEnd = distanceRemaining < 10 && distanceRemaining > -2;
        if (session.lastLocation != null && hasNextLeg && isNearingEnd) {
            // Increment leg index
            legIndex = session.progress.legIndex + 1;
            // The route index is carried over; everything else starts again at the new leg's first
            // step and first coordinate.
            int routeIndex = session.progress.getRouteIndex();

            // Set progress towards new leg
            NavigationProgress.Builder builder = new NavigationProgress.Builder();
            builder.location = session.getLocation();
            builder.routeIndex = routeIndex;
            builder.legIndex = legIndex;
            // Both distances are set to -2 so the next tick's range checks, which exclude -2,
            // do not advance again off this reset state.
            builder.distanceRemaining = -2.0;
            builder = builder.setDurationRemaining(0.0);
            builder.stepIndex = 0;
            builder.stepDistanceRemaining = -2.0;
            builder = builder.setBearing(0.0);
            builder.coordinateIndex = 0;
            session.progress = builder.build();
            progress = session.progress;
        }
        double stepRemaining = progress.stepDistanceRemaining;
        int currentLegIndex = progress.legIndex;
        int stepIndex = progress.stepIndex;
        // The fix is at the step's end when the coordinate index points at its last coordinate; an
        // empty coordinate array gives -1 here, which never matches a valid index.
        boolean onLastCoordinate = progress.getCoordinateIndex() == session.getLeg(currentLegIndex)
                .getSteps()[stepIndex].getCoordinates().length - 1;

        // The step's remaining distance is the gate for advancing the step, with the same -2
        // exclusion as the leg check above. The last step of a leg is never left this way.
        boolean isApproachingStepEnd = stepRemaining < 10 && stepRemaining > -2;
        // Besides the distance gate, the coordinate index must already be on the step's last
        // coordinate. For example, 6 m remaining at coordinate index 4 of a 5-coordinate step
        // advances, while index 3 waits.
        if (session.lastLocation != null && isApproachingStepEnd && onLastCoordinate
                && stepIndex < session.getLeg(currentLegIndex).getSteps().length - 1) {
            stepIndex = session.progress.stepIndex + 1;
            NavigationProgress.Builder builder = new NavigationProgress.Builder();
            builder.location = session.getLocation();
            builder.routeIndex = session.progress.getRouteIndex();
            int currentLegIdx = session.progress.legIndex;
            builder.legIndex = currentLegIdx;
            builder.distanceRemaining = -2.0;
            // Unlike a leg change, a step change keeps the previous duration remaining.
            builder = builder.setDurationRemaining(session.progress.getDurationRemaining());
            builder.stepIndex = stepIndex;
            builder.stepDistanceRemaining = -2.0;
            builder = builder.setBearing(0.0);
            builder.coordinateIndex = 0;
            session.progress = builder.build();
            progress = session.progress;
        }

        // From here on the indices come from the possibly advanced progress, so an advance made
        // above takes effect in this same tick.
        int currentLegIdx = progress.legIndex;
        int currentStepIndex = progress.stepIndex;
        MFLocationCoordinate[] stepCoordinates = session.getLeg(currentLegIdx)
                .getSteps()[currentStepIndex].getCoordinates();

        // Find closest coordinate on route and get distance from user
        MFLocationCoordinate mapCoordinate = new MFLocationCoordinate(session.lastLocation.getLatitude(), session.lastLocation.getLongitude());
        double minimumDistanceFound = Double.POSITIVE_INFINITY;
        // index ends as the start of the segment nearest to the fix; it stays 0 when the step has
        // no coordinates.
        int index = 0;

        for (int i = 0, length = stepCoordinates.length; i < length; i++) {
            MFLocationCoordinate point = stepCoordinates[i];
            MFLocationCoordinate endPoint = null;
            // The last coordinate has no following point, so it is passed with a null end point.
            if (i < length - 1) {
                endPoint = stepCoordinates[i + 1];
            }
            MFLocationCoordinate current = NavUtils.nearestPointOnSegment(mapCoordinate, point, endPoint);
            double newBest = current.distance(mapCoordinate);
            // Because the test is <=, a tie goes to the later coordinate: for distances 5, 3, 3
            // the index becomes 2.
            if (newBest <= minimumDistanceFound) {
                index = i;
            }
            minimumDistanceFound = Math.min(newBest, minimumDistanceFound);
        }
        //snap to route
        MFRoute.Leg leg = session.route.getLegs()[currentLegIdx];
        MFRoute.Step step = leg.getSteps()[currentStepIndex];
        MFLocationCoordinate stepEndCoord = step.getEndCoordinate();

        MFLocationCoordinate startPoint = null;
        MFLocationCoordinate endPoint = null;
        // A step with no coordinates snaps against the previous step's last point when it has a
        // previous step, otherwise against the step's own start and end.
        if (stepCoordinates.length == 0) {
            MFRoute.Step[] legSteps = leg.getSteps();
            if (currentStepIndex > 0) {
                MFLocationCoordinate[] previousCoordinates = legSteps[currentStepIndex - 1].getCoordinates();
                startPoint = previousCoordinates[previousCoordinates.length - 1];
                endPoint = step.getEndCoordinate();
            } else {
                startPoint = step.getStartCoordinate();
                endPoint = step.getEndCoordinate();
            }
        } else if (index == stepCoordinates.length - 1) {
            startPoint = stepCoordinates[index];
            endPoint = stepEndCoord;
        } else {
            startPoint = stepCoordinates[index];
            endPoint = stepCoordinates[index + 1];
        }
        MFLocationCoordinate projectedCoord = null;
        projectedCoord = NavUtils.nearestPointOnSegment(mapCoordinate, startPoint, endPoint);

        Location snappedLoc = new Location(session.lastLocation);
        // If the projection is null, the snapped location keeps the raw fix's coordinates. In both
        // cases its other fields are copied from the last location.
        if (projectedCoord != null) {
            snappedLoc.setLatitude(projectedCoord.getLatitude());
            snappedLoc.setLongitude(projectedCoord.getLongitude());
        }

        double stepDistanceRemaining = 0;
        MFLocationCoordinate snappedUserCoord = new MFLocationCoordinate(snappedLoc.getLatitude(), snappedLoc.getLongitude());
        int coordinateCount = stepCoordinates.length;
        // With no coordinates, the step distance stays 0.
        if (coordinateCount >= 1) {
            int lastCoordIndex = coordinateCount - 1;
            int fromIndex = index + 1;
            double remainingDistance = 0.0;
            // Sums the full segments that lie after the nearest segment's end point, from index +
            // 1 up to the last coordinate.
            for (int i = fromIndex; i < lastCoordIndex; i++) {
                remainingDistance += stepCoordinates[i].distance(stepCoordinates[i+1]);
            }
            // The user's share is measured from the snapped point. On the last coordinate it runs
            // to the step end; otherwise it runs to the next coordinate, and the tail from the
            // last coordinate to the step end is added.
            if (index == lastCoordIndex) {
                remainingDistance += snappedUserCoord.distance(stepEndCoord);
            } else {
                remainingDistance += snappedUserCoord.distance(stepCoordinates[index + 1]);
                remainingDistance += stepCoordinates[lastCoordIndex].distance(stepEndCoord);
            }
            // Truncates the distance to a multiple of 10; for example, 137.6 becomes 13 and then
            // 130.0.
            int validDistance = (int)(remainingDistance / 10);
            stepDistanceRemaining = validDistance * 10.0;
        }


        double legDistanceRemaining = 0;
        MFRoute.Step[] currentLegSteps = leg.getSteps();
        // A leg with fewer than two steps reuses the step distance as is. Otherwise the full
        // distance of every later step is added and the total is truncated to tens, so 130 plus
        // 245 gives 370.
        if (currentLegSteps.length < 2) {
            legDistanceRemaining = stepDistanceRemaining;
        } else {
            double tmpDistance = stepDistanceRemaining;
            for (int i = currentStepIndex + 1; i < currentLegSteps.length; i++) {
                tmpDistance += currentLegSteps[i].getDistance().getValue();
            }
            legDistanceRemaining = (int)(tmpDistance / 10);
            legDistanceRemaining = legDistanceRemaining * 10;
        }

        // Arrival reads session.progress before it is replaced below, so the step distance it
        // checks was stored by the previous tick or by an advance earlier in this tick. The step
        // must also be the last step of the last leg.
        int currLegIndex = session.progress.legIndex;
        int currStepIndex = session.progress.stepIndex;
        int lastLegIndex = session.route.getLegs().length - 1;
        boolean arrived = (currLegIndex == lastLegIndex)
                && (currStepIndex == session.getLeg(currLegIndex).getSteps().length - 1);

        double stepDistance = session.progress.stepDistanceRemaining;
        // The step is finished when its remaining distance is in (-2, 0]; the -2 reset marker is
        // excluded.
        boolean stepFinished = stepDistance <= 0 && stepDistance > -2;
        RouteStatus navigationStatus = null;
        // For example, a stored 0 on the final step yields ROUTE_ARRIVED, while the -2 set by an
        // advance into that step leaves the status null.
        if (arrived && stepFinished) {
            navigationStatus = RouteStatus.ROUTE_ARRIVED;
        }

        // Replaces progress with a new object holding this tick's snapped fix, distances and
        // nearest coordinate.
        session.progress = new NavigationProgress(snappedLoc, 0, currentLegIdx, legDistanceRemaining, 0.0, currentStepIndex, stepDistanceRemaining, 0.0, index, navigationStatus);

        // The route state's route is replaced only when it is missing or not equal to the
        // connection's route, so an unchanged route keeps the same object.
        if (this.navigationState.route == null || !this.navigationState.route.equals(route)) {
            this.navigationState.route = route;
        }

        int progressLegIndex = session.progress.legIndex;
        int progressStepIndex = session.progress.stepIndex;
        int coordinateIndex = session.progress.getCoordinateIndex();
        int nextStepIndex = progressStepIndex + 1;
        // Leg and step are refreshed only for indices inside their arrays; otherwise the previous
        // values stay.
        if (progressLegIndex < Arrays.asList(this.navigationState.route.getLegs()).size()) {
            this.navigationState.leg = Arrays.asList(this.navigationState.route.getLegs()).get(progressLegIndex);
        }
        if (progressStepIndex < Arrays.asList(this.navigationState.leg.getSteps()).size()) {
            this.navigationState.step = Arrays.asList(this.navigationState.leg.getSteps()).get(progressStepIndex);
        }

        // Step coordinates for the current step are computed with the previous list passed in.
        // Route coordinates use the next step's index with nothing passed in.
        this.navigationState.stepCoordinates = NavUtils.getStepCoordinates(this.navigationState.route, this.navigationState.stepCoordinates, progressLegIndex, progressStepIndex);
        this.navigationState.routeCoordinates = NavUtils.getStepCoordinates(this.navigationState.route, null, progressLegIndex, nextStepIndex);

        double legRemaining = session.progress.getDistanceRemaining();
        double routeDistanceRemaining = 0.0;
        // Route distance is the leg distance plus the full distance of every later leg; with a
        // single leg it equals the leg distance.
        if (this.navigationState.route.getLegs().length < 2) {
            routeDistanceRemaining = legRemaining;
        } else {
            routeDistanceRemaining = legRemaining;

            for(int i = progressLegIndex + 1; i < this.navigationState.route.getLegs().length; ++i) {
                routeDistanceRemaining += this.navigationState.route.getLegs()[i].getDistance().getValue();
            }
        }

        // These values are read back from the progress just stored, so the route progress carries
        // the truncated distances and the arrival status computed above.
        stepRemaining = session.progress.stepDistanceRemaining;
        double durationRemaining = session.progress.getDurationRemaining();
        navigationStatus = session.progress.routeStatus;
        RouteProgress.Builder progressBuilder = new RouteProgress.Builder();
        progressBuilder.routeDistanceRemaining = routeDistanceRemaining;
        progressBuilder.legDistanceRemaining = legRemaining;
        progressBuilder.durationRemaining = durationRemaining;
        progressBuilder.stepDistanceRemaining = stepRemaining;
        progressBuilder.route = this.navigationState.route;
        progressBuilder.step = this.navigationState.step;
        progressBuilder.coordinates = this.navigationState.stepCoordinates;
        progressBuilder.waypoints(this.navigationState.routeCoordinates);
        progressBuilder.stepIndex = progressStepIndex;
        progressBuilder.coordinateIndex = coordinateIndex;
        progressBuilder.legIndex = progressLegIndex;
        progressBuilder.state = navigationStatus;
        List<?> routeCoordinates = this.navigationState.routeCoordinates;
        if (routeCoordinates != null && !routeCoordinates.isEmpty()) {
            progressBuilder.waypoints(this.navigationState.routeCoordinates);
        }
        StepProgress.Builder stepBuilder = new StepProgress.Builder();
        // The step progress takes its leg from the route at the progress leg index, which must be
        // within range.
        stepBuilder.leg = progressBuilder.route.getLegs()[progressBuilder.legIndex];
        stepBuilder.step = progressBuilder.step;
        stepBuilder.index = progressBuilder.stepIndex;
        stepBuilder.length = progressBuilder.legDistanceRemaining;
        stepBuilder.distance(progressBuilder.durationRemaining);
        stepBuilder.duration = progressBuilder.stepDistanceRemaining;
        stepBuilder.coordinates = progressBuilder.coordinates;
        stepBuilder.waypoints = progressBuilder.waypoints;
        MFRoute.Step progressStep = stepBuilder.step;
        double remaining = stepBuilder.duration;
        double total = progressStep.getDistance().getValue();
        // traveled is the total minus what remains, floored at 0, and the fraction is traveled
        // over total. For a 400 m step with 100 m left, this gives 300 and 0.75, and the remaining
        // step duration is a quarter of the step's duration.
        double traveled = calculateRemaining(total, remaining);
        float fractionTraveled = calculatePercentRemaining(total, traveled);
        double stepDuration = progressStep.getDuration().getValue();
        double stepDurationRemaining = (double)(1.0F - fractionTraveled) * stepDuration;
        stepBuilder.segment = new RouteSegment(progressStep, remaining, traveled, fractionTraveled, stepDurationRemaining);
        // The same calculation is repeated for the whole leg, using the leg distance remaining and
        // the leg's distance.
        remaining = stepBuilder.length;
        total = stepBuilder.leg.getDistance().getValue();
        traveled = calculateRemaining(total, remaining);

        fractionTraveled = calculatePercentRemaining(total, traveled);
        // Leg duration remaining is the leg's duration scaled by the fraction still ahead, for
        // example a 600 s leg with 0.25 travelled gives 450 s.
        double legDurationRemaining = stepBuilder.leg.getDuration().getValue() * (1.0 - fractionTraveled);
        stepBuilder.distance(legDurationRemaining);
        progressBuilder.stepProgress = new StepProgress(stepBuilder.index, stepBuilder.length, stepBuilder.distance, stepBuilder.step, stepBuilder.segment, stepBuilder.coordinates, stepBuilder.waypoints, stepBuilder.leg, stepBuilder.duration);
        RouteProgress routeProgress = new RouteProgress(progressBuilder.route, progressBuilder.legIndex, progressBuilder.routeDistanceRemaining, progressBuilder.stepProgress, progressBuilder.coordinates, progressBuilder.waypoints, progressBuilder.step, progressBuilder.stepIndex, progressBuilder.coordinateIndex, progressBuilder.legDistanceRemaining, progressBuilder.stepDistanceRemaining, progressBuilder.durationRemaining, progressBuilder.state);

        Location reportedLocation = session.getLocation();
        boolean hasArrived = false;
        if (routeProgress.state != null && routeProgress.state == RouteStatus.ROUTE_ARRIVED) {
            hasArrived = true;
        }
        // An off-route change is reported when the session location is more than 30 m from
        // lastLocation, unless lastLocation is within 30 m of the previous off-route point. When
        // it is reported, the new point is recorded.
        boolean needNewOffRoute = false;
        if (this.offRouteLocation != null && lastLocation.distanceTo(offRouteLocation) < 30) {
            needNewOffRoute = false;
        } else if (reportedLocation.distanceTo(lastLocation) > 30) {
            this.offRouteLocation = new Location(lastLocation);
            needNewOffRoute = true;
        }

        // Neither the off-route flag nor the position swap below applies once the user has
        // arrived.
        boolean offRouteChanged = needNewOffRoute && !hasArrived;
        // When the session location is more than 15 m from lastLocation, lastLocation is posted
        // instead. For example, 20 m apart posts lastLocation, while 10 m apart posts the session
        // location.
        boolean lastLocationChanged = reportedLocation.distanceTo(lastLocation) > 15;
        if (lastLocationChanged && !hasArrived) {
            reportedLocation = lastLocation;
        }
        // The UI task receives this tick's results. The route state is then updated, and the tick
        // reposts itself on the tracking handler after 1000 ms, so each run schedules the next
        // one.
        uiHandler.post(new NavigationUpdateTask(this, reportedLocation, routeProgress, offRouteChanged, hasArrived));
        this.navigationState.onProgressUpdate(routeProgress);
        handler.postDelayed(this, 1000);
    }

    /**
     * Returns distanceRemaining divided by distance, raised to 0 if negative, and returns 1 when
     * distance is not positive. The result is not capped above 1.
     */
    private static float calculatePercentRemaining(double distance, double distanceRemaining) {
        float percentRemaining = 1.0F;
        if (distance > 0.0D && (percentRemaining = (float)(distanceRemaining / distance)) < 0.0F) {
            percentRemaining = 0.0F;
        }
        return percentRemaining;
    }

    /**
     * Returns distance minus distanceRemaining, clamped at 0; for example, 400 and 500 give 0.
     */
    private static double calculateRemaining(double distance, double distanceRemaining) {
        double routeDistance = distance - distanceRemaining;
        return routeDistance < 0.0D ? 0.0D : routeDistance;
    }
}
