/*
 * Carries one tracking result (location, progress, off-route and arrived flags) and, when run,
 * fans it out: to the notification if enabled, to each progress observer, to the voice-prompt
 * logic once per milestone listener, and last to the tracker's listener. The voice logic keeps
 * per-view-model state (last instruction, its starting distance, an announce threshold and a
 * stage), so each instruction is spoken at most twice while it stays current: an early distance
 * prompt and a near prompt, each only while the speech player is idle.
 */
package app.navigation.location;

import android.location.Location;

import app.navigation.listener.ButtonCallback;
import app.navigation.model.RouteObserver;
import app.navigation.model.RouteProgress;
import app.navigation.model.StepProgress;
import navigation.strings.NavigationStrings;
import app.navigation.NavigationViewModel;
import app.navigation.TextParts;

import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.services.direction.MFWaypoint;
import vn.tormerel.types.MFLocationCoordinate;

public class NavigationUpdateTask implements Runnable {

    public final RouteTracker owner;
    public final Location location;
    public final RouteProgress progress;

    public final boolean offRoute;
    public final boolean arrived;

    public NavigationUpdateTask(
            RouteTracker owner,
            final Location location,
            final RouteProgress progress,
            final boolean offRoute,
            final boolean arrived) {
        this.owner = owner;
        this.location = location;
        this.progress = progress;
        this.offRoute = offRoute;
        this.arrived = arrived;
    }

    @Override
    public void run() {
        // Assumes the tracker's listener is a NavigationEventHandler; any other type fails this
        // cast.
        NavigationEventHandler dispatcher = (NavigationEventHandler) RouteTracker.getListener(owner);
        LocationProviderHolder notificationHolder = dispatcher.notificationHolder;
        // The notification receives only the progress, and only while its holder is enabled.
        if (notificationHolder.enabled) {
            ((NavigationNotification) notificationHolder.locationProvider).onRouteUpdate(progress);
        }
        for (RouteObserver entry : dispatcher.listenerRegistry.progressListeners) {
            entry.onLocationUpdate(location);
            entry.onProgressUpdate(progress);
        }

        // The voice logic below runs once per registered milestone listener.
        for (ButtonCallback listener : dispatcher.listenerRegistry.milestoneListeners) {
            NavigationViewModel viewModel = listener.viewModel;
            double distanceRemaining = progress.stepProgress.getSegment().getDistance();
            StepProgress stepProgress = progress.stepProgress;
            MFRoute.Step currentStep = stepProgress.step;
            MFRoute.Step nextStep;
            // A next step exists only when the current index is below the leg's last; on the final
            // step the instruction is empty and nothing is spoken.
            if (stepProgress.leg.getSteps().length - 1 > stepProgress.index) {
                nextStep = stepProgress.leg.getSteps()[stepProgress.index + 1];
            } else {
                nextStep = null;
            }
            String nextInstruction;
            if (nextStep == null) {
                nextInstruction = "";
            } else {
                nextInstruction = nextStep.getInstruction();
            }
            String streetName;
            if ((streetName = currentStep.getStreetName()) == null) {
                streetName = "";
            }
            // A new instruction resets the announcement state for it
            if (!nextInstruction.equals(NavigationViewModel.getLastInstruction(viewModel))) {
                // The threshold is half the starting distance capped at 100 m: 300 m gives 100,
                // 150 m gives 75, 80 m gives 40.
                NavigationViewModel.setInstructionDistance(viewModel, distanceRemaining);
                NavigationViewModel.setAnnounceThreshold(viewModel,
                        Math.min(100.0, NavigationViewModel.getInstructionDistance(viewModel) / 2.0));
                // Below 120 m the early distance prompt is skipped and the instruction starts at
                // stage 1.
                if (distanceRemaining < 120.0) {
                    NavigationViewModel.setAnnouncementStage(viewModel, 1);
                } else {
                    NavigationViewModel.setAnnouncementStage(viewModel, 0);
                }
            }
            NavigationViewModel.setLastInstruction(viewModel, nextInstruction);
            // While the player is still talking nothing is spoken and the stage stays, so the
            // prompt is retried on a later update.
            if (!NavigationViewModel.getLastInstruction(viewModel).isEmpty()
                    && !NavigationViewModel.getSpeechPlayer(viewModel).isPlaying()) {
                String[] texts = NavigationStrings.viTexts;
                // Any language other than "en" uses viTexts.
                if (NavigationViewModel.getLanguage(viewModel).equals("en")) {
                    texts = NavigationStrings.enTexts;
                }
                String sideText = "";
                MFRoute.Leg[] legs = progress.route.getLegs();
                int legIndex;
                int stepIndex;
                MFRoute.Step[] steps;
                // The destination side is worked out only on the last leg at its second-to-last
                // step, when the next instruction is that leg's final one.
                if ((legIndex = progress.getLegIndex()) == legs.length - 1
                        && (stepIndex = progress.stepIndex) == (steps = legs[legIndex].getSteps()).length - 2) {
                    MFRoute.Step lastStep = steps[stepIndex];
                    MFLocationCoordinate[] coordinates = lastStep.getCoordinates();
                    MFLocationCoordinate lastPoint = coordinates[coordinates.length - 1];
                    MFLocationCoordinate endPoint = lastStep.getEndCoordinate();
                    // Coordinates that end on the end coordinate give the segment from the point
                    // before it.
                    if (coordinates.length > 1 && lastPoint.equals(endPoint)) {
                        lastPoint = coordinates[coordinates.length - 2];
                    }
                    MFWaypoint[] waypoints = progress.route.getOptions().getWaypoints();
                    MFLocationCoordinate destination = waypoints[waypoints.length - 1].getCoordinate();
                    // The sign of the cross product tells on which side the destination lies
                    double deltaLongitude = endPoint.getLongitude() - lastPoint.getLongitude();
                    double product = (destination.getLatitude() - lastPoint.getLatitude()) * deltaLongitude;
                    double deltaLatitude = endPoint.getLatitude() - lastPoint.getLatitude();
                    // A positive cross product puts the destination left of the segment: heading
                    // east from (lat 0, lon 0) to (0, 1) with the destination at (1, 1) gives 1 >
                    // 0, so texts[3], " on the left" in English.
                    if (product - (destination.getLongitude() - lastPoint.getLongitude()) * deltaLatitude > 0.0) {
                        sideText = texts[3];
                    } else {
                        sideText = texts[4];
                    }
                }
                // Stage 0 is the early prompt, spoken on the first idle update after a new
                // instruction.
                if (NavigationViewModel.getAnnouncementStage(viewModel) == 0) {
                    TextParts textParts;
                    // An instruction ending in texts[0] is followed by texts[1] and the street
                    // name; any other gets the truncated distance first, so 250.7 m gives "250
                    // meter then " before the instruction and side text.
                    if (NavigationViewModel.getLastInstruction(viewModel).toLowerCase().endsWith(texts[0])) {
                        textParts = new TextParts(NavigationViewModel.getLastInstruction(viewModel),
                                texts[1] + streetName);
                    } else {
                        textParts = new TextParts((int) distanceRemaining + texts[2],
                                NavigationViewModel.getLastInstruction(viewModel), sideText);
                    }
                    NavigationViewModel.speak(viewModel, textParts);
                    NavigationViewModel.setAnnouncementStage(viewModel,
                            NavigationViewModel.getAnnouncementStage(viewModel) + 1);
                    // Skips the stage 1 check, so the near prompt cannot follow on the same
                    // update.
                    continue;
                }
                // Stage 1 speaks once the remaining distance drops below the threshold for
                // instructions first seen beyond 120 m, or at once for those first seen under 120
                // m; one first seen at 300 m speaks again under 100 m.
                if (NavigationViewModel.getAnnouncementStage(viewModel) == 1
                        && (NavigationViewModel.getInstructionDistance(viewModel) > 120.0
                        && distanceRemaining < NavigationViewModel.getAnnounceThreshold(viewModel)
                        || NavigationViewModel.getInstructionDistance(viewModel) < 120.0)) {
                    TextParts textParts = new TextParts(NavigationViewModel.getLastInstruction(viewModel), sideText);
                    NavigationViewModel.speak(viewModel, textParts);
                    NavigationViewModel.setAnnouncementStage(viewModel,
                            NavigationViewModel.getAnnouncementStage(viewModel) + 1);
                }
            }
        }

        // Both listener events fire on every update, carrying this task's stored flags.
        RouteTracker.getListener(owner).onRouteUpdate(location, offRoute);
        RouteTracker.getListener(owner).onNavigationStopped(arrived);
    }
}
