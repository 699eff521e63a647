// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.core;

import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.tormerel.map.annotations.MFMarker;
import vn.tormerel.map.annotations.MFMarkerOptions;
import vn.tormerel.map.annotations.MFPolyline;
import vn.tormerel.map.annotations.MFPolylineOptions;
import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.map.camera.MFCameraUpdate;
import vn.tormerel.map.camera.MFCameraUpdateFactory;
import vn.tormerel.types.MFLocationCoordinate;

/**
 * The map of one MFMapView. It draws nothing: it keeps the camera, markers, polylines, 3D mode,
 * switch mode and listeners that the code sets, and answers what the code reads.
 */
public class Map4D {

    /** The largest zoom getCameraPositionForBounds gives. */
    private static final double MAX_ZOOM = 22.0;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        /** reason 1: a user gesture. */
        void onCameraMoveStarted(int reason);
    }

    public interface OnMapModeChangeListener {
        void onMapModeChange(boolean is3DMode);
    }

    private final MFMapView mapView;
    private final List<MFMarker> markers = new ArrayList<>();
    private final List<MFPolyline> polylines = new ArrayList<>();
    private MFCameraPosition cameraPosition = new MFCameraPosition.Builder()
            .target(new MFLocationCoordinate(0, 0))
            .build();
    private boolean is3DMode;
    private MFSwitchMode switchMode;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMapModeChangeListener onMapModeChangeListener;

    Map4D(MFMapView mapView) {
        this.mapView = mapView;
    }

    public MFCameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Applies the update at once and tells the OnCameraMoveListener. */
    public void moveCamera(MFCameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        notifyCameraMove();
    }

    /** Same as moveCamera: no animation. */
    public void animateCamera(MFCameraUpdate update) {
        moveCamera(update);
    }

    public MFMarker addMarker(MFMarkerOptions options) {
        MFMarker marker = new MFMarker(options, markers);
        markers.add(marker);
        return marker;
    }

    public MFPolyline addPolyline(MFPolylineOptions options) {
        MFPolyline polyline = new MFPolyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** The markers on the map now, in the order added (read-only). */
    public List<MFMarker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The polylines on the map now, in the order added (read-only). */
    public List<MFPolyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public boolean is3DMode() {
        return is3DMode;
    }

    /** Tells the OnMapModeChangeListener when the mode changes. */
    public void enable3DMode(boolean enable) {
        if (is3DMode == enable) {
            return;
        }
        is3DMode = enable;
        if (onMapModeChangeListener != null) {
            onMapModeChangeListener.onMapModeChange(enable);
        }
    }

    public void setSwitchMode(MFSwitchMode switchMode) {
        this.switchMode = switchMode;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        this.onCameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        this.onCameraMoveStartedListener = listener;
    }

    public void setOnMapModeChange(OnMapModeChangeListener listener) {
        this.onMapModeChangeListener = listener;
    }

    public MFProjection getProjection() {
        return new MFProjection(displayMetrics());
    }

    /**
     * A camera (bearing 0, tilt 0) centred on the bounds at the largest zoom that fits them inside
     * the view less the paddings, all in dp. The view size is the map view's, or the screen's
     * while the view has no size yet.
     */
    public MFCameraPosition getCameraPositionForBounds(MFCoordinateBounds bounds,
                                                      int paddingLeft, int paddingTop,
                                                      int paddingRight, int paddingBottom) {
        DisplayMetrics metrics = displayMetrics();
        double width;
        double height;
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            width = mapView.getWidth() / metrics.density;
            height = mapView.getHeight() / metrics.density;
        } else {
            width = metrics.widthPixels / metrics.density;
            height = metrics.heightPixels / metrics.density;
        }
        double availableWidth = Math.max(1.0, width - paddingLeft - paddingRight);
        double availableHeight = Math.max(1.0, height - paddingTop - paddingBottom);

        double west = MFProjection.mercatorX(bounds.west);
        double east = MFProjection.mercatorX(bounds.east);
        double north = MFProjection.mercatorY(bounds.north);
        double south = MFProjection.mercatorY(bounds.south);
        double spanX = east - west;
        double spanY = south - north;

        double zoom = MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(availableWidth / (MFProjection.TILE_SIZE * spanX)));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(availableHeight / (MFProjection.TILE_SIZE * spanY)));
        }
        zoom = Math.max(0.0, zoom);

        MFLocationCoordinate centre = new MFLocationCoordinate(
                MFProjection.latitudeOf((north + south) / 2.0),
                MFProjection.longitudeOf((west + east) / 2.0));
        return new MFCameraPosition.Builder()
                .target(centre)
                .zoom(zoom)
                .build();
    }

    /**
     * A drag on the map view (a user gesture): tells the OnCameraMoveStartedListener with reason 1
     * when the gesture starts.
     */
    void onGestureStarted() {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(1);
        }
    }

    /**
     * A drag of dx, dy dp: the map follows the finger, so the target moves the other way.
     */
    void panBy(double dx, double dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        MFLocationCoordinate target = MFProjection.offsetCoordinate(cameraPosition, -dx, -dy);
        cameraPosition = MFCameraUpdateFactory.newCoordinate(target).applyTo(cameraPosition);
        notifyCameraMove();
    }

    private void notifyCameraMove() {
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    private DisplayMetrics displayMetrics() {
        return mapView.getResources().getDisplayMetrics();
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
