/*
 * Replays a list of coordinates as location fixes. startUpdates needs points and a publisher, then
 * runs a tick on the calling thread's looper: each tick advances stepIndex, publishes that entry
 * of pathCoordinates with speed 10, and reschedules itself 667 ms later until the index passes the
 * list's end. stopUpdates cancels the pending tick; the static accessors expose stepIndex,
 * pathCoordinates and the handler.
 */
package navigation.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import java.util.List;

import vn.tormerel.types.MFLocationCoordinate;

public class SimulatedLocationSource extends LocationSource {

    public static final String TAG = "SimulatedLocationSource";

    public Handler handler;
    public Runnable tickRunnable;

    public List<MFLocationCoordinate> points;

    /**
     * Not reset by stopUpdates, so a later startUpdates resumes from the index reached.
     */
    public int stepIndex = 0;

    public List<MFLocationCoordinate> pathCoordinates;

    public SimulatedLocationSource(Context context) {
        super(context);
    }

    @Override
    public void startUpdates() {
        if (points == null || publisher == null) {
            Log.e(TAG, "Can not start Update Location !");
            return;
        }
        // Handler() binds to the calling thread's looper, so startUpdates must run on a looper
        // thread.
        handler = new Handler();
        tickRunnable = new Runnable() {
            public void run() {
                // Incremented before reading: from 0 the first tick publishes index 1, and with
                // five coordinates indices 1 to 4 go out at about 0, 667, 1334 and 2001 ms before
                // the next tick stops.
                stepIndex++;
                if (stepIndex >= pathCoordinates.size()) {
                    handler.removeCallbacks(this);
                    return;
                }
                MFLocationCoordinate coordinate = pathCoordinates.get(stepIndex);
                Location dummyLocation = new Location("dummyProvider");
                dummyLocation.setLatitude(coordinate.getLatitude());
                dummyLocation.setLongitude(coordinate.getLongitude());
                dummyLocation.setSpeed(10f);
                publisher.publishLocation(dummyLocation);
                handler.postDelayed(this, 667);
            }
        };
        tickRunnable.run();
    }

    @Override
    public void stopUpdates() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
            tickRunnable = null;
            handler = null;
        }
    }

    public static int getStepIndex(SimulatedLocationSource simulatedLocationSource) {
        return simulatedLocationSource.stepIndex;
    }

    public static int setStepIndex(SimulatedLocationSource simulatedLocationSource, int stepIndex) {
        return simulatedLocationSource.stepIndex = stepIndex;
    }

    public static List getPathCoordinates(SimulatedLocationSource simulatedLocationSource) {
        return simulatedLocationSource.pathCoordinates;
    }

    public static Handler getHandler(SimulatedLocationSource simulatedLocationSource) {
        return simulatedLocationSource.handler;
    }

}
