// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.camera;

import android.os.Parcel;
import android.os.Parcelable;

import vn.tormerel.types.MFLocationCoordinate;

/**
 * An immutable camera: target, zoom, tilt and bearing (degrees clockwise from north). Parcelable so
 * it can travel in an Intent extra.
 */
public class MFCameraPosition implements Parcelable {

    final MFLocationCoordinate target;
    final double zoom;
    final double tilt;
    final double bearing;

    MFCameraPosition(MFLocationCoordinate target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public MFLocationCoordinate getTarget() {
        return target;
    }

    public double getZoom() {
        return zoom;
    }

    public double getBearing() {
        return bearing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(target == null ? 0 : 1);
        if (target != null) {
            dest.writeDouble(target.getLatitude());
            dest.writeDouble(target.getLongitude());
        }
        dest.writeDouble(zoom);
        dest.writeDouble(tilt);
        dest.writeDouble(bearing);
    }

    public static final Creator<MFCameraPosition> CREATOR = new Creator<MFCameraPosition>() {
        @Override
        public MFCameraPosition createFromParcel(Parcel in) {
            MFLocationCoordinate target = null;
            if (in.readInt() != 0) {
                double latitude = in.readDouble();
                double longitude = in.readDouble();
                target = new MFLocationCoordinate(latitude, longitude);
            }
            double zoom = in.readDouble();
            double tilt = in.readDouble();
            double bearing = in.readDouble();
            return new MFCameraPosition(target, zoom, tilt, bearing);
        }

        @Override
        public MFCameraPosition[] newArray(int size) {
            return new MFCameraPosition[size];
        }
    };

    /**
     * Values left unset are 0 (and no target).
     */
    public static class Builder {
        private MFLocationCoordinate target;
        private double zoom;
        private double tilt;
        private double bearing;

        public Builder() {
        }

        public Builder target(MFLocationCoordinate target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public MFCameraPosition build() {
            return new MFCameraPosition(target, zoom, tilt, bearing);
        }
    }
}
