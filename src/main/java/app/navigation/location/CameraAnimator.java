/*
 * Moves the navigation map camera by one animation frame. Each update interpolates the bearing and
 * position between a start and an end. It then shifts the camera target so the interpolated
 * position sits at 66% of the screen height rather than the centre. It reads the map and context
 * from the owning NavigationMapController. Both casts require that context to be an Activity and
 * the animator to yield Float values.
 */
package app.navigation.location;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.map.camera.MFCameraUpdateFactory;
import vn.tormerel.map.core.MFProjection;
import vn.tormerel.types.MFLocationCoordinate;

public class CameraAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final double startBearing;
    public final double endBearing;
    public final MFLocationCoordinate startCoordinate;
    public final MFLocationCoordinate endCoordinate;
    public final NavigationMapController owner;

    public CameraAnimator(NavigationMapController owner, double startBearing, double endBearing,MFLocationCoordinate coordinateBegin,MFLocationCoordinate coordinateEnd) {
        this.owner = owner;
        this.startBearing = startBearing;
        this.endBearing = endBearing;
        this.startCoordinate = coordinateBegin;
        this.endCoordinate = coordinateEnd;

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The fraction drives every interpolation: at 0.5, bearings 10 and 50 give 30, and the
        // coordinate is the midpoint of start and end.
        float value = (float) animation.getAnimatedValue();

        double currentBearing = startBearing + (endBearing - startBearing) * value;

        double lat = startCoordinate.getLatitude() + (endCoordinate.getLatitude() - startCoordinate.getLatitude()) * value;
        double lng = startCoordinate.getLongitude() + (endCoordinate.getLongitude() - startCoordinate.getLongitude()) * value;

        MFLocationCoordinate center = new MFLocationCoordinate(lat,lng);


        // Probe camera at the final zoom, tilt and bearing, centred on the interpolated point; it
        // is used only to project the anchor pixel.
        MFCameraPosition tempPosition = new MFCameraPosition.Builder()
                .target(center)
                .zoom(18)
                .tilt(40)
                .bearing(currentBearing)
                .build();

        MFProjection projection = owner.map.getProjection();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) owner.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scaledDensity = metrics.scaledDensity;


        // Pixel sizes are divided by scaledDensity, so an 800-pixel height at density 1 puts the
        // anchor at y = 528.
        int height = (int) (metrics.heightPixels / scaledDensity);
        int width = (int) (metrics.widthPixels / scaledDensity);

        // Coordinate shown at 66% of the screen height for the temporary position
        MFLocationCoordinate anchor = projection.coordinateForPoint(
                new Point(
                        width / 2,
                        (int) (height * 0.66)),
                tempPosition);

        // Adding the centre-minus-anchor offset to the centre moves the target the same distance
        // the other way, so the interpolated point lands on the anchor pixel.
        double offsetLat = center.getLatitude() - anchor.getLatitude();
        double offsetLng = center.getLongitude() - anchor.getLongitude();
        // Shift the target so the interpolated center lands at that anchor point
        MFLocationCoordinate animateCenter = new MFLocationCoordinate(
                center.getLatitude() + offsetLat,
                center.getLongitude() + offsetLng);

        MFCameraPosition cameraPostion = new MFCameraPosition.Builder()
                .target(animateCenter)
                .zoom(18)
                .tilt(40)
                .bearing(currentBearing)
                .build();
        // A full camera position is applied only when the bearing differs from the current one by
        // more than 0.001; otherwise only target and zoom change.
        if (Math.abs(currentBearing - owner.map.getCameraPosition().getBearing()) > 0.001)
            owner.map.moveCamera(MFCameraUpdateFactory.newCameraPosition(cameraPostion));
        else
            owner.map.moveCamera(MFCameraUpdateFactory.newCoordinateZoom(animateCenter, cameraPostion.getZoom()));
    }
}
