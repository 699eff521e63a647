/*
 * Drives the map during navigation: a direction marker that glides between location fixes, a
 * camera that follows the user while turning smoothly to the travel heading, and an overview that
 * fits the whole route on screen. updateMarkerPosition creates the marker on the first fix and
 * afterwards animates it in a straight line over one second. updateLocation works out a heading
 * from the previous and current coordinates and, when followMode is 0, starts a one-second
 * CameraAnimator from the marker's position. updateLocation reads directionMarker, so
 * updateMarkerPosition must have run before updateLocation is called a second time in follow mode.
 * followMode, bearing and the two animator sets are shared state, and switching to free mode stops
 * the bearing animation.
 */
package app.navigation.location;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Location;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import vn.tormerel.map.annotations.MFBitmapDescriptor;
import vn.tormerel.map.annotations.MFBitmapDescriptorFactory;
import vn.tormerel.map.annotations.MFMarker;
import vn.tormerel.map.annotations.MFMarkerOptions;
import vn.tormerel.map.annotations.MFPolyline;
import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.map.camera.MFCameraUpdateFactory;
import vn.tormerel.map.core.MFCoordinateBounds;
import vn.tormerel.map.core.MFMapView;
import vn.tormerel.map.core.Map4D;
import vn.tormerel.navigation.R;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.types.MFLocationCoordinate;

public class NavigationMapController {
    public Map4D map;
    public Context context;
    public MFRoute route;
    /**
     * Replaced with a new set on every marker move after the first; a running set is cancelled
     * first so two moves never animate the marker at once.
     */
    public AnimatorSet positionAnimator = new AnimatorSet();
    /**
     * Replaced on every followed location update; setFollowMode(1) cancels it so the camera stops
     * tracking.
     */
    public AnimatorSet bearingAnimator = new AnimatorSet();
    public List<MFPolyline> polylines = new ArrayList<>();
    public List<MFMarker> markers = new ArrayList<>();
    /**
     * directionMarker stays null until the first updateMarkerPosition call, and both
     * updateLocation and updateMarkerRotation dereference it.
     */
    public MFMarker startMarker, endMarker, directionMarker, currentMarker;
    /**
     * Coordinate of the previous fix passed to updateLocation, used as the start of the heading
     * vector; null until the first fix.
     */
    public MFLocationCoordinate lastCoordinate;
    /**
     * Last valid heading in degrees; it keeps its old value when a fix gives no usable direction.
     */
    public double bearing;
    /**
     * Set only by updateMarkerPosition and replayed by setFollowMode(0) to re-centre the camera.
     */
    public Location lastLocation;
    // 0 follows the current location, 1 leaves the camera free (route overview, a gesture, a step)
    public int followMode = 0;

    public NavigationMapController(@NonNull Context context, @NonNull MFMapView mapView, @NonNull Map4D map) {
        this.context = context;
        this.map = map;
        // Re-rotates the marker on every camera move, so in free mode it keeps pointing along the
        // heading while the user rotates the map.
        map.setOnCameraMoveListener(new Map4D.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (directionMarker != null) {
                    updateMarkerRotation();
                }
            }
        });
    }

    public void setFollowMode(int mode) {
        this.followMode = mode;
        // Returning to follow mode replays the last fix. If it matches lastCoordinate, the
        // zero-length move keeps bearing, and the camera animates back to the marker with the same
        // bearing. Before any fix, updateLocation just returns.
        if (followMode == 0)
            updateLocation(lastLocation);
        else {
            // Stops any camera animation in flight so it does not pull the camera away from where
            // the user or the overview puts it.
            bearingAnimator.cancel();
        }
    }

    public void showRouteOverview() {
        // Switching to free mode first cancels the bearing animation, so the overview camera move
        // is not overridden by a follow animation.
        setFollowMode(1);
        if (route != null) {
            List<MFLocationCoordinate> coors = NavUtils.getRouteCoordinates(route);

            // With one point the camera just centres on it; with none it stays where it is.
            if (coors.size() < 2) {
                if (coors.size() > 0) {
                    MFLocationCoordinate coordinate = coors.get(0);
                    map.animateCamera(MFCameraUpdateFactory.newCoordinate(coordinate));
                }
                return;
            }

            MFCoordinateBounds.Builder bounds = MFCoordinateBounds.builder();
            for (int i = 0; i < coors.size(); i++) {
                bounds.include(coors.get(i));
            }
            // The two panel dimensions come back in pixels and are divided by density to give
            // density-independent values, for example 240 px at density 3.0 becomes 80; the side
            // values stay at 10.
            float density = context.getResources().getDisplayMetrics().density;
            MFCameraPosition cameraPosition = map.getCameraPositionForBounds(bounds.build(),
                    10, (int) (context.getResources().getDimension(R.dimen.instructionViewHeight) / density),
                    10, (int) (context.getResources().getDimension(R.dimen.summaryBottomHeight) / density));

            // Runs before the animation so a far-out overview is shown flat; 3D is never switched
            // back on here.
            disable3DIfZoomedOut(cameraPosition);
            map.animateCamera(MFCameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    public void updateMarkerPosition(Location location) {
        MFLocationCoordinate coord = new MFLocationCoordinate(location.getLatitude(), location.getLongitude());
        // The first fix places the marker directly, centred on the point and drawn above other
        // annotations with z-index 3, with no animation.
        if (directionMarker == null) {
            MFBitmapDescriptor icon = MFBitmapDescriptorFactory.fromResource(R.drawable.ic_navigation_direction_marker);
            directionMarker = map.addMarker(new MFMarkerOptions()
                    .position(coord)
                    .icon(icon)
                    .anchor(0.5f, 0.5f)
                    .zIndex(3));
        } else {
            if (positionAnimator.isRunning()) {
                positionAnimator.cancel();
            }

            // Applies the current heading to the marker at the start of each move.
            updateMarkerRotation();

            positionAnimator = new AnimatorSet();
            // Start point of the move, held for the whole animation while the marker itself keeps
            // moving.
            MFLocationCoordinate currCoordinate = directionMarker.getPosition().clone();
            ValueAnimator latAnimator = ValueAnimator.ofFloat((float) currCoordinate.getLatitude(),
                    (float) location.getLatitude());
            // One-element array because the anonymous listener can only capture effectively final
            // locals; the latitude listener writes it and the longitude listener reads it.
            double[] currLats = new double[1];
            currLats[0] = 0;
            latAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currLats[0] = (Float) animation.getAnimatedValue();
                }
            });

            ValueAnimator lngAnimator = ValueAnimator.ofFloat((float) currCoordinate.getLongitude(),
                    (float) location.getLongitude());
            lngAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    double currLng = (Float) animation.getAnimatedValue();
                    MFLocationCoordinate currAbs = new MFLocationCoordinate(currLats[0], currLng);
                    // The interpolated point is snapped onto the segment from the start point to
                    // the new fix, so the marker follows that straight line.
                    MFLocationCoordinate currCoord = NavUtils.nearestPointOnSegment(
                            currAbs,
                            currCoordinate,
                            new MFLocationCoordinate(location.getLatitude(), location.getLongitude())
                    );
                    directionMarker.setPosition(currCoord);
                }
            });

            // Both coordinates change at a constant rate over 1000 ms and finish together.
            positionAnimator.setInterpolator(new LinearInterpolator());
            positionAnimator.setDuration(1000);
            positionAnimator.playTogether(latAnimator, lngAnimator);
            positionAnimator.start();
        }
        // Recorded on both branches, so the first fix can also be replayed by setFollowMode(0).
        this.lastLocation = location;
    }


    public void updateLocation(Location location) {
        // A null fix is ignored and leaves lastCoordinate unchanged.
        if (location == null)
            return;
        MFLocationCoordinate coord = new MFLocationCoordinate(location.getLatitude(), location.getLongitude());
        // The first fix only stores its coordinate: with no previous point there is no heading and
        // no camera move.
        if (lastCoordinate != null) {
            double nextBearing = bearing;
            // Heading before this update, used as the starting bearing of the camera animation.
            double lastBearing = nextBearing;
            // Movement vector in raw degree differences, with latitude and longitude not scaled
            // against each other.
            MFLocationCoordinate direction = new MFLocationCoordinate(coord.getLatitude() - lastCoordinate.getLatitude(),
                    coord.getLongitude() - lastCoordinate.getLongitude());
            /// Angle between the unit vector (1,0) and the direction vector
            MFLocationCoordinate eastOriented = new MFLocationCoordinate(1, 0);
            // Because the reference vector has latitude 1 and longitude 0, dot equals the latitude
            // change, and det equals the length of the movement vector.
            double dot = eastOriented.getLongitude() * direction.getLongitude() +
                    eastOriented.getLatitude() * direction.getLatitude();
            double det = Math.sqrt(direction.getLongitude() * direction.getLongitude() +
                    direction.getLatitude() * direction.getLatitude()) *
                    Math.sqrt(eastOriented.getLongitude() * eastOriented.getLongitude() +
                            eastOriented.getLatitude() * eastOriented.getLatitude());
            // A zero-length move has no direction, so 999999 marks it and it is filtered out
            // below.
            if (Double.compare(det, 0) == 0) {
                nextBearing = 999999;
            } else {
                // acos gives the angle from north, from 0 to 180. Negating it on the western side
                // and mapping it to angle minus 360 on the eastern side yields a compass heading
                // from -360 to 0. For example, due east gives 90, then -270, which equals 90; due
                // west gives -90, which equals 270.
                nextBearing = Math.acos(dot / det) * 180 / 3.14159;
                if (coord.getLongitude() >= lastCoordinate.getLongitude()){
                    // Heading east
                    nextBearing = +180 - nextBearing + 180;
                }
                nextBearing = -nextBearing;
            }
            // Location.getSpeed is in metres per second; below 1 the device's own bearing replaces
            // the computed one, including after a zero-length move.
            if (location.getSpeed() < 1){
                // Device is nearly stationary
                nextBearing = location.getBearing();
            }
            // Only real headings are stored, so a zero-length move leaves bearing at its previous
            // value.
            if (Math.abs(nextBearing - 999999) > 0.0000001)
                bearing = nextBearing;
            if (followMode == 0) {
                double nextBearingValue = bearing;
                if (bearingAnimator.isRunning()) {
                    bearingAnimator.cancel();
                }

                // The marker's current position is the camera animation start.
                MFLocationCoordinate markerCoordinate = directionMarker.getPosition().clone();
                double animatedBearingDelta = nextBearingValue - lastBearing;
                // Takes the shorter way round. For example, from 10 to 350 the delta is 340, which
                // becomes -20, so the target is -10 and the camera turns 20 degrees rather than
                // 340.
                if (Math.abs(animatedBearingDelta) > 180) {
                    animatedBearingDelta = (-animatedBearingDelta / Math.abs(animatedBearingDelta)) * (360 - Math.abs(animatedBearingDelta));
                    nextBearingValue = lastBearing + animatedBearingDelta;
                } else {
                    nextBearingValue = lastBearing + animatedBearingDelta;
                }

                bearingAnimator = new AnimatorSet();
                ValueAnimator bearingValueAnimator = ValueAnimator.ofFloat(0, 1);
                // The 0-to-1 animated value drives CameraAnimator, which receives the start and
                // end bearings and the marker and fix coordinates.
                bearingValueAnimator.addUpdateListener(new CameraAnimator(this, lastBearing, nextBearingValue, markerCoordinate, coord));
                bearingAnimator.setInterpolator(new LinearInterpolator());
                bearingAnimator.setDuration(1000);
                bearingAnimator.play(bearingValueAnimator);
                bearingAnimator.start();
            }
        }
        // Stored in every mode, so the next heading is always measured from the latest fix.
        lastCoordinate = coord;
    }

    public final void disable3DIfZoomedOut(MFCameraPosition position) {
        // The 3D mode is switched off only when it is on and the target zoom is below 17.
        if (map.is3DMode() && position.getZoom() < 17) {
            map.enable3DMode(false);
        }
    }

    public final void updateMarkerRotation() {
        // Requires a non-null directionMarker. In free mode the marker is turned by the heading
        // minus the camera bearing, so heading 90 with the camera at 30 gives 60.
        if (followMode == 0) {
            directionMarker.setRotation(0);
        } else {
            directionMarker.setRotation(bearing - map.getCameraPosition().getBearing());
        }
    }

    public final void clearPolylines() {
        // Each line is taken off the map before the list is emptied, so no removed polyline stays
        // referenced.
        for (MFPolyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }
}
