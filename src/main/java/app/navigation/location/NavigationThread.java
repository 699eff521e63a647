/*
 * Runs route tracking on a background-priority looper thread. start binds a Handler to that looper
 * and posts a RouteTracker built from the shared RouteState, the connection, the caller's handler
 * and the ThreadCallback. quit removes the posted tracker before stopping the looper.
 * ThreadCallback declares a route update with an off-route flag and a stop with an arrived flag.
 */
package app.navigation.location;

import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * Background thread that runs the {@link RouteTracker}.
 */
public class NavigationThread extends HandlerThread {

    public final NavigationConnection connection;
    public final Handler handler;
    public final ThreadCallback callback;
    public final RouteState routeState;
    public Handler looperHandler;
    public RouteTracker tracker;

    public NavigationThread(NavigationConnection connection,
                            Handler handler,
                            ThreadCallback callback) {
        super("map4d_navigation_thread", Process.THREAD_PRIORITY_BACKGROUND);
        this.connection = connection;
        this.handler = handler;
        this.callback = callback;
        this.routeState = new RouteState();
    }

    @Override
    public synchronized void start() {
        // Only a NEW thread is started, so a repeated call is a no-op instead of throwing
        // IllegalThreadStateException.
        if (getState() == Thread.State.NEW) {
            super.start();
            if (looperHandler == null) {
                // getLooper waits until the started thread has prepared its looper, so this
                // handler runs tasks on this thread.
                looperHandler = new Handler(getLooper());
            }
            tracker = new RouteTracker(routeState, connection, looperHandler, handler, callback);
            // The tracker's first run may come before publishLocation sets its fix, so it starts
            // from the fix already in the session.
            tracker.lastLocation = connection.controller.session.lastLocation;
            looperHandler.post(tracker);
        }
    }

    @Override
    public boolean quit() {
        if (isAlive()) {
            looperHandler.removeCallbacks(tracker);
        }
        return super.quit();
    }

    interface ThreadCallback {

        void onRouteUpdate(Location location, boolean offRoute);

        void onNavigationStopped(boolean arrived);
    }
}
