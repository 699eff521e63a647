/*
 * Binds the navigation service and owns the shared state the service works from: the location
 * source, a controller wrapped around a new session, a listener registry and the current route.
 * When the binding connects, the service is handed this connection and started. Stopping unbinds,
 * stops the service and marks the registry inactive. The remove methods edit the registry's
 * progress and milestone lists directly.
 */
package app.navigation.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.navigation.listener.ButtonCallback;
import app.navigation.model.RouteObserver;
import navigation.location.LocationSource;
import vn.tormerel.navigation.map.NavigationService;
import vn.tormerel.services.direction.MFRoute;

public class NavigationConnection implements ServiceConnection {
    public Context appContext;
    public NavigationService service;
    public LocationSource locationSource;
    public ListenerRegistry registry;
    public boolean bound = false;
    public NavigationController controller;
    public MFRoute route;

    public NavigationConnection(@NonNull Context context, LocationSource locationSource) {
        // Only the application context is stored. A context whose getApplicationContext returns
        // null is rejected the same way as a null context.
        if (context == null || context.getApplicationContext() == null) {
            throw new IllegalArgumentException("Non-null application context required.");
        }
        this.appContext = context.getApplicationContext();
        this.locationSource = locationSource;
        this.controller = new NavigationController(new NavigationSession());
        this.registry = new ListenerRegistry();
    }

    public void stopNavigation() {
        // Does nothing unless a service is connected and bound, so a second call, or a call before
        // connection, is a no-op. bound is cleared before the service is stopped.
        if (service != null && bound) {
            appContext.unbindService(this);
            bound = false;
            service.stopNavigation();
            service.stopSelf();
            this.registry.setActive(false);
        }
    }

    public void removeProgressListener(@Nullable RouteObserver progressListener) {
        // A null listener clears every progress listener; a listener that is not registered is
        // only logged.
        if (progressListener == null) {
            this.registry.progressListeners.clear();
        } else {
            if (this.registry.progressListeners.contains(progressListener)) {
                this.registry.progressListeners.remove(progressListener);
            } else {
                Log.e("Map4D Navigation", "The specified ProgressChangeListener isn't found in stack, therefore, cannot be removed.");
            }
        }

    }

    public void removeMilestoneListener(@Nullable ButtonCallback milestoneListener) {
        if (milestoneListener == null) {
            this.registry.milestoneListeners.clear();
        } else {
            if (this.registry.milestoneListeners.contains(milestoneListener)) {
                this.registry.milestoneListeners.remove(milestoneListener);
            } else {
                Log.e("Map4D Navigation", "The specified MilestoneEventListener isn't found in stack, therefore, cannot be removed.");
            }
        }

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.service = ((NavigationService.NavigationBinder)service).service;
        this.service.startNavigation(this);
        this.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.service = null;
        this.bound = false;
    }
}
