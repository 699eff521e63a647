package example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.navigation.location.NavUtils;
import app.navigation.location2.TtsApi;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.speech.SpeechServer;
import vn.tormerel.navigation.map.NavigationService;
import vn.tormerel.navigation.options.NavigationLauncherOptions;
import vn.tormerel.navigation.ui.Map4dNavigationActivity;
import vn.tormerel.navigation.ui.NavigationLauncher;
import vn.tormerel.services.direction.MFRoute;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a host app and its device do for the library under Robolectric: location permission and a
 * location provider, the speech service, the navigation service that bindService reaches, media
 * clips for the players, and the passing of time.
 */
public final class HostApp {

    /**
     * Started on the first setUp only and reused by later tests in the same run.
     */
    public static SpeechServer speech;
    public static NavigationService service;
    /**
     * One client for all speech requests, so finish() can count the calls still in flight.
     */
    private static final OkHttpClient speechClient = new OkHttpClient();

    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The view model factory keeps the first Application it saw (one per process on a device,
        // one per test here); a new one is made for this one.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // Granted before launch, so the device location source can request GPS and network
        // updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (speech == null) {
            speech = SpeechServer.start(0);
        }
        // Points the static speech API at this run's server on every setUp.
        NavUtils.ttsApi = new Retrofit.Builder().baseUrl(speech.baseUrl()).client(speechClient)
                .addConverterFactory(GsonConverterFactory.create()).build().create(TtsApi.class);
        // Every clip reports 1500 ms of audio and no preparation delay, so playback ends after 1.5
        // s of clock time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Built here so that bindService hands the screen this instance's binder, and tests can
        // reach the service through the service field.
        service = Robolectric.buildService(NavigationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NavigationService.class), service.binder);
        // Animation frames come as the clock runs, rather than moving the clock themselves.
        ShadowChoreographer.setPaused(true);
    }

    public static MFRoute route(String name) {
        // The "\\A" delimiter reads the whole resource as one token. A name with no file under
        // /routes gives a null stream, which Scanner rejects.
        Scanner scanner = new Scanner(HostApp.class.getResourceAsStream("/routes/" + name), "UTF-8");
        return MFRoute.fromJson(scanner.useDelimiter("\\A").next());
    }

    /**
     * Launches the drop-in screen from a plain host activity, as an app would.
     */
    public static ActivityController<Map4dNavigationActivity> launch(MFRoute route, boolean simulate) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationLauncher.startNavigation(host, NavigationLauncherOptions.builder()
                .directionsRoute(route)
                .shouldSimulateRoute(simulate)
                .accessKey("host-access-key")
                .build());
        // The launcher only records the start under Robolectric, so the screen is built from the
        // recorded intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<Map4dNavigationActivity> controller = Robolectric.buildActivity(Map4dNavigationActivity.class, intent).setup();
        // The first frame lays the screen out; the map is handed over after it.
        advance(100);
        return controller;
    }

    /**
     * Lets the clock run, in steps of 100 ms, with the main thread and the tracker's thread each
     * doing what falls due.
     */
    public static void advance(long millis) {
        // Time is rounded up to whole 100 ms steps: advance(150) runs two steps, or 200 ms.
        // advance(0) runs nothing.
        for (long time = 0; time < millis; time += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idle();
        }
    }

    public static void idle() {
        // Null until the service has a tracker thread.
        Looper navigator = service.navigator != null ? service.navigator.getLooper() : null;
        // A looper that has quit takes no more work, though its thread may still be ending.
        if (navigator != null && new Handler(navigator).post(() -> { })) {
            shadowOf(navigator).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits, in real time, for work that leaves the process (the speech service, file tasks).
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 200 waits of 25 ms, about 5 s, and returns the condition's last value
        // instead of failing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * Lets speech work still on its way (a synthesis request, a clip being written) reach its
     * player before the test ends; a clip that starts while the next test sets up fails there.
     */
    public static void finish() throws InterruptedException {
        // Repeats until no request is running, no clip write is queued and the main looper has
        // nothing due, because each of these can start another.
        while (true) {
            while (speechClient.dispatcher().runningCallsCount() > 0) {
                Thread.sleep(25);
            }
            CountDownLatch written = new CountDownLatch(1);
            // The serial executor runs tasks in order, so once this one runs every clip write
            // queued before it has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(written::countDown);
            written.await();
            if (speechClient.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            // Runs what the finished work posted, which may start another request, then checks
            // again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
