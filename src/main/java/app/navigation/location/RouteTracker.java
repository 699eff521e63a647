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

/**
 * Runnable that recomputes navigation progress once per tick on a worker handler, posts the result
 * to the UI handler and reschedules itself every 1000 ms.
 */
public class RouteTracker implements Runnable{

    public final Handler handler;
    public final Handler uiHandler;
    public final RouteState navigationState;
    public final NavigationThread.ThreadCallback listener;
    public final NavigationConnection connection;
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
        MFRoute route = connection.route;
        NavigationController navigationController = connection.controller;

        NavigationSession session = navigationController.session;

        // Not yet on the last leg but close to the end of the current one: move on to the next leg.
        NavigationProgress progress = session.progress;
        int legIndex = progress.legIndex;
        boolean isApproachingLastLeg = legIndex < (session.route.getLegs().length - 1);
        double distanceRemaining = progress.getDistanceRemaining();
        // Near the end means between -2 and 10 exclusive; -2 is the value written into freshly
        // reset progress, so a just-reset leg is not counted as nearing its end again.
        boolean isNearingEnd = distanceRemaining < 10 && distanceRemaining > -2;
        if (session.lastLocation != null && isApproachingLastLeg && isNearingEnd) {
            // Increment leg index
            legIndex = session.progress.legIndex + 1;
            int currentLegIndex = session.progress.getStepIndex();

            // Set progress towards new leg
            NavigationProgress.Builder builder = new NavigationProgress.Builder();
            builder.location = session.getLocation();
            builder.stepIndex = currentLegIndex;
            builder.legIndex = legIndex;
            // Distance and speed are set to -2 so the next tick's range checks, which exclude -2,
            // do not advance again off this reset state.
            builder.distanceRemaining = -2.0;
            builder = builder.setDurationRemaining(0.0);
            builder.routeIndex = 0;
            builder.speed = -2.0;
            builder = builder.setBearing(0.0);
            builder.waypointIndex = 0;
            session.progress = builder.build();
            progress = session.progress;
        }
        double stepSpeed = progress.speed;
        int currentLegIndex = progress.legIndex;
        int nextRouteIndex = progress.routeIndex;
        // The step counts as finished when the waypoint index points at its last coordinate; an
        // empty coordinate array gives -1 here, which never matches a valid index.
        boolean stepIsLast = progress.getWaypointIndex() == session.getLeg(currentLegIndex)
                .getSteps()[nextRouteIndex].getCoordinates().length - 1;

        // The speed field is used as the gate for advancing the step, with the same -2 exclusion
        // as the leg check above. The last step of a leg is never left this way.
        boolean isApproachingStepEnd = stepSpeed < 10 && stepSpeed > -2;
        if (session.lastLocation != null && isApproachingStepEnd && stepIsLast
                && nextRouteIndex < session.getLeg(currentLegIndex).getSteps().length - 1) {
            nextRouteIndex = session.progress.routeIndex + 1;
            NavigationProgress.Builder builder = new NavigationProgress.Builder();
            builder.location = session.getLocation();
            builder.stepIndex = session.progress.getStepIndex();
            int currentLegIdx = session.progress.legIndex;
            builder.legIndex = currentLegIdx;
            builder.distanceRemaining = -2.0;
            builder = builder.setDurationRemaining(session.progress.getDurationRemaining());
            builder.routeIndex = nextRouteIndex;
            builder.speed = -2.0;
            builder = builder.setBearing(0.0);
            builder.waypointIndex = 0;
            session.progress = builder.build();
            progress = session.progress;
        }

        int currentLegIdx = progress.legIndex;
        int currentRouteIndex = progress.routeIndex;
        MFLocationCoordinate[] stepCoordinates = session.getLeg(currentLegIdx)
                .getSteps()[currentRouteIndex].getCoordinates();

        // Find closest coordinate on route and get distance from user
        MFLocationCoordinate mapCoordinate = new MFLocationCoordinate(session.lastLocation.getLatitude(), session.lastLocation.getLongitude());
        double minimumDistanceFound = Double.POSITIVE_INFINITY;
        int index = 0;

        for (int i = 0, length = stepCoordinates.length; i < length; i++) {
            MFLocationCoordinate point = stepCoordinates[i];
            MFLocationCoordinate endPoint = null;
            if (i < length - 1) {
                endPoint = stepCoordinates[i + 1];
            }
            MFLocationCoordinate current = NavUtils.nearestPointOnSegment(mapCoordinate, point, endPoint);
            double newBest = current.distance(mapCoordinate);
            // Uses <= so that on ties the later vertex wins, for example when the user sits
            // exactly on a shared vertex.
            if (newBest <= minimumDistanceFound) {
                index = i;
            }
            minimumDistanceFound = Math.min(newBest, minimumDistanceFound);
        }
        //snap to route
        MFRoute.Leg leg = session.route.getLegs()[currentLegIdx];
        MFRoute.Step step = leg.getSteps()[currentRouteIndex];
        MFLocationCoordinate stepEndCoord = step.getEndCoordinate();
        MFLocationCoordinate[] mapCoordinates = step.getCoordinates();

        MFLocationCoordinate startPoint = null;
        MFLocationCoordinate endPoint = null;
        // A step with no coordinates snaps against the previous step's last point when it has a
        // previous step, otherwise against the step's own start and end.
        if (mapCoordinates.length == 0) {
            MFRoute.Step[] legSteps = leg.getSteps();
            if (currentRouteIndex > 0) {
                MFLocationCoordinate[] previousCoordinates = legSteps[currentRouteIndex - 1].getCoordinates();
                startPoint = previousCoordinates[previousCoordinates.length - 1];
                endPoint = step.getEndCoordinate();
            } else {
                startPoint = step.getStartCoordinate();
                endPoint = step.getEndCoordinate();
            }
        } else if (index == mapCoordinates.length - 1) {
            startPoint = mapCoordinates[index];
            endPoint = stepEndCoord;
        } else {
            startPoint = mapCoordinates[index];
            endPoint = mapCoordinates[index + 1];
        }
        MFLocationCoordinate projectedCoord = null;
        projectedCoord = NavUtils.nearestPointOnSegment(mapCoordinate, startPoint, endPoint);

        Location snappedLoc = new Location(session.lastLocation);
        // If projection yields null the raw location is kept with its original coordinates.
        if (projectedCoord != null) {
            snappedLoc.setLatitude(projectedCoord.getLatitude());
            snappedLoc.setLongitude(projectedCoord.getLongitude());
        }

        double stepDistanceRemaining = 0;
        MFRoute.Leg currentLeg1 = session.route.getLegs()[currentLegIdx];
        MFRoute.Step stepDistBef = currentLeg1.getSteps()[currentRouteIndex];
        MFLocationCoordinate snappedUserCoord = new MFLocationCoordinate(snappedLoc.getLatitude(), snappedLoc.getLongitude());
        MFLocationCoordinate[] stepDistBefStepCoords = stepDistBef.getCoordinates();
        int lastIndexb = stepDistBefStepCoords.length;
        if (lastIndexb >= 1) {
            MFLocationCoordinate currentStartCoord = snappedUserCoord;
            MFLocationCoordinate myEndStepCoord = stepDistBef.getEndCoordinate();
            int lastCoordIndex = lastIndexb - 1;
            int fromIndex = index + 1;
            double differenceDistance = 0.0;
            // Sums the polyline length after the next vertex; the two partial pieces are added
            // below.
            for (int i = fromIndex; i < lastCoordIndex; i++) {
                differenceDistance += stepDistBefStepCoords[i].distance(stepDistBefStepCoords[i+1]);
            }
            if (index == lastCoordIndex) {
                differenceDistance += currentStartCoord.distance(myEndStepCoord);
            } else {
                differenceDistance += currentStartCoord.distance(stepDistBefStepCoords[index + 1]);
                differenceDistance += stepDistBefStepCoords[lastCoordIndex].distance(myEndStepCoord);
            }
            // Rounds down to whole tens, for example 137.4 becomes 130.0.
            int validDistance = (int)(differenceDistance / 10);
            stepDistanceRemaining = validDistance * 10.0;
        }


        double legDistanceRemaining = 0;
        MFRoute.Step[] currentLegSteps = currentLeg1.getSteps();
        if (currentLegSteps.length < 2) {
            legDistanceRemaining = stepDistanceRemaining;
        } else {
            double tmpDistance = stepDistanceRemaining;
            // Leg distance is this step's remainder plus the full distance of every later step,
            // truncated to tens like the step value.
            for (int i = currentRouteIndex + 1; i < currentLegSteps.length; i++) {
                tmpDistance += currentLegSteps[i].getDistance().getValue();
            }
            legDistanceRemaining = (int)(tmpDistance / 10);
            legDistanceRemaining = legDistanceRemaining * 10;
        }

        int currLegIndex = session.progress.legIndex;
        int currRouteIndex = session.progress.routeIndex;
        int totalLegCount = session.route.getLegs().length - 1;
        boolean arrived = (currLegIndex == totalLegCount)
                && (currRouteIndex == session.getLeg(currLegIndex).getSteps().length - 1);

        double newSpeed = session.progress.speed;
        // Idle means speed in (-2, 0]; the -2 reset marker is excluded.
        boolean userIdle = newSpeed <= 0 && newSpeed > -2;
        RouteStatus navigationStatus = null;
        if (arrived && userIdle) {
            navigationStatus = RouteStatus.ROUTE_ARRIVED;
        }

        // Replaces progress with a new object; speed is written as 0.0, so the idle check holds on
        // the next tick unless something else updates speed.
        NavigationProgress routeProgress = new NavigationProgress(snappedLoc, 0, currentLegIdx, legDistanceRemaining, 0.0, currentRouteIndex, stepDistanceRemaining, 0.0, index, navigationStatus);
        session.progress = routeProgress;

        if (this.navigationState.route == null || !this.navigationState.route.equals(route)) {
            this.navigationState.route = route;
        }

        // Despite the names, stepIndex holds the leg index and legIndexCurrent holds the step
        // index.
        int stepIndex = session.progress.legIndex;
        int legIndexCurrent = session.progress.routeIndex;
        int nextIndex = session.progress.getWaypointIndex();
        int gitIndex = legIndexCurrent + 1;
        // Bounds checks keep the previous leg and step when an index is past the end of the
        // arrays.
        if (stepIndex < Arrays.asList(this.navigationState.route.getLegs()).size()) {
            this.navigationState.leg = (MFRoute.Leg)Arrays.asList(this.navigationState.route.getLegs()).get(stepIndex);
        }
        if (legIndexCurrent < Arrays.asList(this.navigationState.leg.getSteps()).size()) {
            this.navigationState.step = (MFRoute.Step)Arrays.asList(this.navigationState.leg.getSteps()).get(legIndexCurrent);
        }

        this.navigationState.stepCoordinates = NavUtils.getStepCoordinates(this.navigationState.route, this.navigationState.stepCoordinates, stepIndex, legIndexCurrent);
        this.navigationState.routeCoordinates = NavUtils.getStepCoordinates(this.navigationState.route, null, stepIndex, gitIndex);

        double distanceRemaining1 = session.progress.getDistanceRemaining();
        double durationRemaining = 0.0;
        if (this.navigationState.route.getLegs().length < 2) {
            durationRemaining = distanceRemaining1;
        } else {
            durationRemaining = distanceRemaining1;

            // Adds the full distance of every later leg to the current remaining distance.
            for(int i = stepIndex + 1; i < this.navigationState.route.getLegs().length; ++i) {
                durationRemaining += this.navigationState.route.getLegs()[i].getDistance().getValue();
            }
        }

        stepSpeed = session.progress.speed;
        double duration = session.progress.getDurationRemaining();
        navigationStatus = session.progress.routeStatus;
        RouteProgress.Builder routesProgress = new RouteProgress.Builder();
        routesProgress.elapsed = durationRemaining;
        routesProgress.duration = distanceRemaining1;
        routesProgress.bearing = duration;
        routesProgress.accuracy = stepSpeed;
        routesProgress.route = this.navigationState.route;
        routesProgress.step = this.navigationState.step;
        routesProgress.coordinates = this.navigationState.stepCoordinates;
        routesProgress = routesProgress.waypoints(this.navigationState.routeCoordinates);
        routesProgress.stepIndex = legIndexCurrent;
        routesProgress.stepCount = nextIndex;
        routesProgress.legIndex = stepIndex;
        routesProgress.state = navigationStatus;
        List<?> routeCoordinates = this.navigationState.routeCoordinates;
        if (routeCoordinates != null && !routeCoordinates.isEmpty()) {
            routesProgress.waypoints(this.navigationState.routeCoordinates);
        }
        MFRoute.Leg leg2 = routesProgress.route.getLegs()[routesProgress.legIndex];
        StepProgress.Builder stepProgresss = new StepProgress.Builder();
        stepProgresss.leg = leg2;
        stepProgresss.step = routesProgress.step;
        stepProgresss.index = routesProgress.stepIndex;
        stepProgresss.length = routesProgress.duration;
        stepProgresss = stepProgresss.distance(routesProgress.bearing);
        stepProgresss.duration = routesProgress.accuracy;
        stepProgresss.coordinates = routesProgress.coordinates;
        stepProgresss.waypoints = routesProgress.waypoints;
        MFRoute.Step step1 = stepProgresss.step;
        double distanceTraveled = stepProgresss.duration;
        double distanceRemaining1s = step1.getDistance().getValue();
        double distanceRemainings = calculateRemaining(distanceRemaining1s, distanceTraveled);
        float distancePercentRemainings = calculatePercentRemaining(step1.getDistance().getValue(), distanceRemainings);
        double durationTraveled = step1.getDuration().getValue();
        double durationRemainings = (double)(1.0F - distancePercentRemainings) * durationTraveled;
        RouteSegment segment = new RouteSegment(step1, distanceTraveled, distanceRemainings, distancePercentRemainings, durationRemainings);
        stepProgresss.segment = segment;
        MFRoute.Leg leg1 = stepProgresss.leg;
        distanceTraveled = stepProgresss.length;
        distanceRemaining1s = leg1.getDistance().getValue();
        distanceRemainings = calculateRemaining(distanceRemaining1s, distanceTraveled);

        MFRoute.Leg leg11 = stepProgresss.leg;
        distancePercentRemainings = calculatePercentRemaining(leg11.getDistance().getValue(), distanceRemainings);
        // Leg duration remaining is scaled by the fraction completed, for example a 600 s leg with
        // 0.25 remaining gives 450 s.
        durationTraveled = stepProgresss.leg.getDuration().getValue() * (1.0 - distancePercentRemainings);
        stepProgresss.distance(durationTraveled);
        StepProgress stepProgress1 = new StepProgress(stepProgresss.index, stepProgresss.length, stepProgresss.distance, stepProgresss.step, stepProgresss.segment, stepProgresss.coordinates, stepProgresss.waypoints, stepProgresss.leg, stepProgresss.duration);
        routesProgress.stepProgress = stepProgress1;
        RouteProgress navigationProgress = new RouteProgress(routesProgress.route, routesProgress.legIndex, routesProgress.elapsed, routesProgress.stepProgress, routesProgress.coordinates, routesProgress.waypoints, routesProgress.step, routesProgress.stepIndex, routesProgress.stepCount, routesProgress.duration, routesProgress.accuracy, routesProgress.bearing, routesProgress.state);

        Location latestLocation = navigationController.session.getLocation();
        boolean hasArrived = false;
        if (navigationProgress.state != null && navigationProgress.state == RouteStatus.ROUTE_ARRIVED) {
            hasArrived = true;
        }
        boolean needNewOffRoute = false;
        // While still within 30 m of the last off-route point no new off-route event fires;
        // otherwise a jump over 30 m records a new point and flags it.
        if (this.offRouteLocation != null && lastLocation.distanceTo(offRouteLocation) < 30) {
            needNewOffRoute = false;
        } else if (latestLocation.distanceTo(lastLocation) > 30) {
            this.offRouteLocation = new Location(lastLocation);
            needNewOffRoute = true;
        }

        boolean offRouteChanged = needNewOffRoute && !hasArrived;
        // A move over 15 m makes lastLocation the reported location, unless the route is finished.
        boolean lastLocationChanged = latestLocation.distanceTo(lastLocation) > 15;
        if (lastLocationChanged && !hasArrived) {
            latestLocation = lastLocation;
        }
        final boolean isOffRoute = offRouteChanged;
        final Location usableLastLocation = latestLocation;
        uiHandler.post(new NavigationUpdateTask(this, usableLastLocation, navigationProgress, isOffRoute, hasArrived));
        this.navigationState.onProgressUpdate(navigationProgress);
        // Reschedules unconditionally; stopping requires removing this runnable from the handler.
        handler.postDelayed(this, 1000);
    }

    private static float calculatePercentRemaining(double distance, double distanceRemaining) {
        float percentRemaining = 1.0F;
        // A zero or negative total leaves 100% remaining; negative ratios are clamped to 0.
        if (distance > 0.0D && (percentRemaining = (float)(distanceRemaining / distance)) < 0.0F) {
            percentRemaining = 0.0F;
        }
        return percentRemaining;
    }

    /**
     * Subtracts and clamps at zero, so overshooting never yields a negative remainder.
     */
    private static double calculateRemaining(double distance, double distanceRemaining) {
        double routeDistance = distance - distanceRemaining;
        return routeDistance < 0.0D ? 0.0D : routeDistance;
    }
}
