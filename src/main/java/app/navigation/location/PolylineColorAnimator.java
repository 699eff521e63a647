/*
 * Fades every polyline held by the map controller, setting each line's alpha to the animated
 * fraction times 255 while keeping its RGB; the animator must yield Float values.
 */
package app.navigation.location;

import android.animation.ValueAnimator;

import androidx.core.graphics.ColorUtils;

import vn.tormerel.map.annotations.MFPolyline;

public class PolylineColorAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final NavigationMapController overlay;

    public PolylineColorAnimator(NavigationMapController overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        for(MFPolyline line : overlay.polylines){
            line.setColor(ColorUtils.setAlphaComponent(line.getColor(),(int) (255 * value)));
        }
    }
}
