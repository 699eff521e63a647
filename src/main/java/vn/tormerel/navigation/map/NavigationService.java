/*
 * Hosts a navigation session in a sticky Android service that clients reach by binding and reading
 * NavigationBinder.service. startNavigation builds a LocationProviderHolder, a
 * NavigationEventHandler and a NavigationThread from the connection, and wraps the connection's
 * location source in a LocationPublisher. It then starts location updates and runs the service in
 * the foreground with the holder's notification. stopNavigation stops updates, cancels that
 * notification, resets the holder and quits the thread.
 */
package vn.tormerel.navigation.map;

import navigation.location.LocationPublisher;
import app.navigation.location.ListenerRegistry;
import app.navigation.location.LocationProvider;
import app.navigation.location.LocationProviderHolder;
import app.navigation.location.NavigationConnection;
import app.navigation.location.NavigationEventHandler;
import app.navigation.location.NavigationNotification;
import app.navigation.location.NavigationThread;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class NavigationService extends Service {

    /**
     * One binder instance is returned for every bind.
     */
    public final IBinder binder = new NavigationBinder();
    public NavigationThread navigator;
    public LocationPublisher publisher;
    public LocationProviderHolder notificationHolder;

    public class NavigationBinder extends Binder {
        public final NavigationService service;

        public NavigationBinder() {
            this.service = NavigationService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Must run before stopNavigation, which reads publisher, notificationHolder and navigator
     * without null checks.
     */
    public void startNavigation(NavigationConnection connection) {
        ListenerRegistry registry = connection.registry;
        this.notificationHolder = new LocationProviderHolder(getApplication());
        NavigationEventHandler handler = new NavigationEventHandler(registry, this.notificationHolder);
        this.navigator = new NavigationThread(connection, new Handler(), handler);
        this.publisher = new LocationPublisher(connection.locationSource, this.navigator);
        // Location updates start before the service goes to the foreground.
        this.publisher.source.startUpdates();

        // The cast throws ClassCastException unless the holder's provider is a
        // NavigationNotification.
        NavigationNotification notification = (NavigationNotification) this.notificationHolder.locationProvider;
        notification.notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        // Notification id 5678 is the same id that stopNavigation cancels.
        startForeground(5678, notification.notification);
    }

    public void stopNavigation() {
        this.publisher.source.stopUpdates();
        LocationProviderHolder holder = this.notificationHolder;
        LocationProvider provider = holder.locationProvider;
        NotificationManager manager;
        // The notification is cancelled only when both the provider and its manager exist.
        if (provider != null && (manager = ((NavigationNotification) provider).notificationManager) != null) {
            manager.cancel(5678);
        }
        holder.locationProvider = null;
        holder.enabled = false;
        // The thread is quit last, after updates have stopped and the notification is gone.
        this.navigator.quit();
    }
}
