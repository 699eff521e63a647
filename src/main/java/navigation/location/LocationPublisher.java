package navigation.location;

import android.location.Location;

import app.navigation.location.NavigationThread;

public class LocationPublisher {

    public LocationSource source;

    public NavigationThread thread;

    public LocationPublisher(LocationSource source,
                             NavigationThread thread) {
        // Links both directions, so the source can call publishLocation on this publisher.
        this.source = source;
        source.publisher = this;
        this.thread = thread;
    }

    public void publishLocation(Location location) {
        if (location != null) {
            // Records the fix in session state on every update, before the thread is started.
            thread.connection.controller.session.lastLocation = location;
            // Starts the thread lazily on the first non-null fix; tracker exists only after
            // start, so it is assigned afterwards.
            if (!thread.isAlive()) {
                thread.start();
            }
            thread.tracker.lastLocation = location;
        }
    }
}
