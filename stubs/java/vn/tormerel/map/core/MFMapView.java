// Stand-in for the map maker's SDK (vn.tormerel.map), which can't be had: own code written from the
// library's callers, not the maker's implementation.
package vn.tormerel.map.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A real view holding one {@link Map4D}; it draws nothing. A touch drag on it stands for a user
 * gesture: the map hears a camera move start with reason 1 and its target follows the finger.
 */
public class MFMapView extends FrameLayout {

    private final Map4D map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;
    /** A drag is under way: its start was told to the map. */
    private boolean dragging;
    /** lastX, lastY hold the finger's last place. */
    private boolean tracking;
    private float lastX;
    private float lastY;

    public MFMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new Map4D(this);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Pending getMapAsync callbacks are dropped. */
    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Hands the map to the callback from the main looper, never inside this call.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                tracking = true;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    map.onGestureStarted();
                }
                if (tracking) {
                    float density = getResources().getDisplayMetrics().density;
                    map.panBy((event.getX() - lastX) / density, (event.getY() - lastY) / density);
                }
                tracking = true;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                tracking = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
