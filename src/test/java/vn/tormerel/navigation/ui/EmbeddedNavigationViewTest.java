/*
 * Robolectric tests that embed a NavigationView in a host FragmentActivity and check several
 * behaviours. The host's listener, speech player and progress observer must receive the session's
 * events. A configuration change must keep the same view model and navigation thread, while a stop
 * followed by recreate starts a new session. The route's language must pick English or Vietnamese
 * text, and stopping or destroying must end the service, its notification and the listeners. Each
 * test calls start, which places the route and the shared Recorder in the static Host.options
 * before the activity is built, and HostApp.advance moves the session's time forward between
 * checks.
 */
package vn.tormerel.navigation.ui;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import app.navigation.LocaleHelper;
import app.navigation.NavigationViewModel;
import app.navigation.TextParts;
import app.navigation.location.ListenerRegistry;
import app.navigation.location.NavigationSession;
import app.navigation.location.NavigationThread;
import app.navigation.model.RouteObserver;
import app.navigation.model.RouteProgress;
import app.navigation.speech.SpeechPlayer;
import example.HostApp;
import navigation.location.DeviceLocationSource;
import navigation.strings.NavigationStrings;
import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.navigation.options.NavigationViewOptions;
import vn.tormerel.services.direction.MFRoute;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmbeddedNavigationViewTest {

    /** A host app's own activity with a NavigationView as its content. */
    public static class Host extends FragmentActivity implements OnNavigationReadyCallback {
        /**
         * Static because Robolectric creates the activity itself; start sets it before
         * buildActivity, so every Host instance, including the one made by recreate, starts with
         * the same options.
         */
        static NavigationViewOptions options;
        NavigationView view;

        @Override
        protected void onCreate(Bundle state) {
            // The theme is set before super.onCreate and before the view below is built, so it is
            // already in place when the NavigationView is constructed.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(state);
            view = new NavigationView(this);
            setContentView(view);
            // The saved bundle is passed on; after a recreate it is the one filled by
            // onSaveInstanceState below.
            view.onCreate(state);
            view.initialize(this);
        }

        @Override
        protected void onStart() { super.onStart(); view.onStart(); }

        @Override
        protected void onResume() { super.onResume(); view.onResume(); }

        @Override
        protected void onSaveInstanceState(Bundle out) {
            // The view writes its state into the bundle before super saves the activity's own
            // state.
            view.onSaveInstanceState(out);
            super.onSaveInstanceState(out);
        }

        @Override
        protected void onDestroy() {
            // The view is destroyed while the activity is still alive, before super.onDestroy.
            view.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onNavigationReady(boolean running) {
            view.startNavigation(options);
        }
    }

    /** The host's navigation listener, speech player and progress listener. */
    static class Recorder implements NavigationListener, SpeechPlayer, RouteObserver {
        final List<String> events = new ArrayList<>();
        final List<String> spoken = new ArrayList<>();
        final List<Location> locations = new ArrayList<>();
        /**
         * Last progress received; null until the first update arrives.
         */
        RouteProgress progress;

        public void onNavigationStart() { events.add("start"); }
        public void onNavigationRunning() { events.add("running"); }
        public void onNavigationFinished() { }
        public void onCancelNavigation() { events.add("cancel"); }
        public void play(TextParts text) { spoken.add(text.toString()); }
        public boolean isMuted() { return false; }
        public void setMuted(boolean muted) { }
        public void restartSession() { }
        public boolean isPlaying() { return false; }
        public void onDestroy() { }
        public void onLocationUpdate(Location location) { locations.add(location); }
        public void onProgressUpdate(RouteProgress progress) { this.progress = progress; }
    }

    /**
     * JUnit makes a new test instance per test, so each test starts with empty recorder lists.
     */
    final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        // Clears the static LocaleHelper so no language chosen in an earlier test is left over.
        LocaleHelper.instance = null;
        HostApp.setUp();
    }

    /**
     * ActivityController.setup runs the activity through create, start and resume, which is where
     * onNavigationReady starts the session; the options must therefore be set first.
     */
    private ActivityController<Host> start(MFRoute route, boolean simulate) {
        Host.options = NavigationViewOptions.builder().directionsRoute(route).shouldSimulateRoute(simulate)
                .navigationListener(recorder).speechPlayer(recorder).progressChangeListener(recorder).build();
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        // Moves HostApp time on by 100 before the controller is handed back.
        HostApp.advance(100);
        return host;
    }

    /** two_legs_en.json with another language. */
    private static MFRoute route(String language) {
        // The "\\A" delimiter makes next() return the whole stream as one string.
        String json = new Scanner(HostApp.class.getResourceAsStream("/routes/two_legs_en.json"), "UTF-8")
                .useDelimiter("\\A").next();
        // The argument is inserted as raw JSON, so callers pass a quoted string such as "\"vi\""
        // or the bare word null; if the exact text with one space after the colon is absent, the
        // route keeps its language.
        return MFRoute.fromJson(json.replace("\"language\": \"en\"", "\"language\": " + language));
    }

    /** recreate() needs the new window's first frame at once; animations then end in one frame. */
    static void recreate(ActivityController<?> host) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0);
        Duration frameDelay = ShadowChoreographer.getFrameDelay();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        ShadowChoreographer.setPaused(false);
        HostApp.advance(100);
        host.recreate();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(frameDelay);
        // The scale is set back to 1, not to whatever it was before.
        Settings.Global.putFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        HostApp.finish();
    }

    @Test
    public void hostListenerSpeechPlayerAndProgressListenerServeTheSession() {
        // Simulated route, so locations come from the simulation rather than the device.
        ActivityController<Host> host = start(HostApp.route("two_legs.json"), true);
        NavigationViewModel model = host.get().view.viewModel;
        assertEquals(Arrays.asList("start", "running"), recorder.events);
        assertSame(recorder, model.speechPlayer);
        HostApp.advance(5000);
        // Five seconds of simulated driving must give at least four location updates.
        assertTrue(recorder.locations.size() >= 4);
        // The last location passed to the recorder is the same object the view model exposes.
        assertSame(model.locationLiveData.getValue(), recorder.locations.get(recorder.locations.size() - 1));
        assertSame(model.routeProgress, recorder.progress);
        assertFalse(recorder.spoken.isEmpty());
        // Cancelling adds exactly one "cancel" after the two start events.
        host.get().view.cancelButton.performClick();
        assertEquals(Arrays.asList("start", "running", "cancel"), recorder.events);
    }

    @Test
    public void configurationChangeKeepsTheSessionAndFinishEndsIt() throws Exception {
        ActivityController<Host> host = start(HostApp.route("two_legs.json"), true);
        HostApp.advance(3000);
        NavigationViewModel model = host.get().view.viewModel;
        NavigationThread navigator = HostApp.service.navigator;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains every service start recorded so far, so the assertNull below proves the recreate
        // starts no new service.
        while (app.getNextStartedService() != null) { }
        recreate(host);
        NavigationView view = host.get().view;
        assertSame(model, view.viewModel);
        // The same thread object means the navigation session survived the configuration change.
        assertSame(navigator, HostApp.service.navigator);
        assertNull(app.getNextStartedService());
        // The recreated host's ready callback produces only one extra "running", not a new
        // "start".
        assertEquals(Arrays.asList("start", "running", "running"), recorder.events);
        // Restored with the route shown: the camera is put back on the user.
        Location user = model.locationLiveData.getValue();
        MFCameraPosition camera = view.routeRenderer.map.getCameraPosition();
        assertEquals(user.getLatitude(), camera.getTarget().getLatitude(), 1e-9);
        assertEquals(user.getLongitude(), camera.getTarget().getLongitude(), 1e-9);
        // Zoom must be exactly 18 after the restore.
        assertEquals(18, camera.getZoom(), 0);
        // A real destroy, unlike the recreate, must end the navigation thread; join waits up to 2
        // s.
        host.pause().stop().destroy();
        navigator.join(2000);
        assertFalse(navigator.isAlive());
        assertFalse(model.isNavigating());
    }

    @Test
    public void restoreAfterStopStartsAfreshWithoutResumingTheCamera() throws Exception {
        // Not simulated: the location comes from the DeviceLocationSource, fed below through the
        // shadow LocationManager.
        ActivityController<Host> host = start(HostApp.route("two_legs.json"), false);
        Location fix = new Location("gps");
        fix.setLatitude(21.0293);
        fix.setLongitude(105.85);
        NavigationViewModel model = host.get().view.viewModel;
        shadowOf(((DeviceLocationSource) model.navigationEngine.locationSource).locationManager).simulateLocation(fix);
        // 1100 ms is enough for the fix to reach the view model's live data.
        HostApp.advance(1100);
        assertEquals(21.0293, model.locationLiveData.getValue().getLatitude(), 1e-9);
        // Stopping before the recreate means no session is kept, so the recreated host's ready
        // callback starts a fresh one.
        host.get().view.stopNavigation();
        recreate(host);
        // The host starts a new session, whose camera starts on the first waypoint.
        assertTrue(model.isNavigating());
        MFCameraPosition camera = host.get().view.routeRenderer.map.getCameraPosition();
        assertEquals(21.028, camera.getTarget().getLatitude(), 1e-9);
        // Neither the user's fix at 21.0293 nor zoom 18 is restored.
        assertNotEquals(18, camera.getZoom(), 0);
    }

    @Test
    public void englishRouteShowsAndSpeaksEnglish() {
        ActivityController<Host> host = start(HostApp.route("two_legs_en.json"), true);
        HostApp.advance(2000);
        assertEquals("Recenter", host.get().view.recenterButton.getText().toString());
        assertEquals("en", host.get().view.viewModel.language);
        // The first utterance must contain the English entry at index 2, and the failure message
        // shows what was spoken.
        assertTrue(recorder.spoken.get(0), recorder.spoken.get(0).contains(NavigationStrings.enTexts[2]));
    }

    @Test
    public void viAnyOtherOrNoLanguageGivesVietnamese() {
        // "vi", "fr" and JSON null must all fall back to Vietnamese text and language "vi".
        for (String language : new String[]{"\"vi\"", "\"fr\"", "null"}) {
            // Cleared so index 0 is this round's first utterance; the events list is not cleared
            // because it is not checked here.
            recorder.spoken.clear();
            ActivityController<Host> host = start(route(language), true);
            HostApp.advance(2000);
            assertEquals(language, "Về giữa", host.get().view.recenterButton.getText().toString());
            assertEquals(language, "vi", host.get().view.viewModel.language);
            assertTrue(language, recorder.spoken.get(0).contains(NavigationStrings.viTexts[2]));
            // Each host is destroyed before the next round starts its own.
            host.pause().stop().destroy();
        }
    }

    @Test
    public void stopAndDestroyStopTheServiceAndClearTheSession() throws Exception {
        ActivityController<Host> host = start(HostApp.route("two_legs.json"), true);
        HostApp.advance(2000);
        NavigationViewModel model = host.get().view.viewModel;
        NavigationSession session = model.navigationEngine.controller.session;
        NavigationThread navigator = HostApp.service.navigator;
        // While navigating, a notification with id 5678 is posted.
        assertNotNull(notifications().getNotification(5678));
        // stopNavigation must end the thread, stop the service itself and remove the notification.
        host.get().view.stopNavigation();
        navigator.join(2000);
        assertFalse(navigator.isAlive());
        assertTrue(shadowOf(HostApp.service).isStoppedBySelf());
        assertNull(notifications().getNotification(5678));
        ListenerRegistry registry = model.navigationEngine.registry;
        // The progress and milestone listener lists must be empty after the stop.
        assertTrue(registry.progressListeners.isEmpty() && registry.milestoneListeners.isEmpty());
        Location last = session.lastLocation;
        HostApp.advance(2000);
        // The session's last location is the same object 2 s later, so no update reached it after
        // the stop.
        assertSame(last, session.lastLocation);

        // The drop-in screen's destroy does the same and cleans the launcher's preferences.
        ActivityController<Map4dNavigationActivity> screen = HostApp.launch(HostApp.route("two_legs.json"), true);
        HostApp.advance(2000);
        model = screen.get().navigationView.viewModel;
        registry = model.navigationEngine.registry;
        navigator = HostApp.service.navigator;
        // Destroying the drop-in screen must end the thread and the notification and empty all
        // four listener lists.
        screen.pause().stop().destroy();
        navigator.join(2000);
        assertFalse(navigator.isAlive());
        assertNull(notifications().getNotification(5678));
        assertTrue(registry.progressListeners.isEmpty() && registry.milestoneListeners.isEmpty()
                && registry.offRouteListeners.isEmpty() && registry.navigationEventListeners.isEmpty());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Neither preference key may remain after the destroy.
        assertFalse(preferences.contains("navigation_view_simulate_route") || preferences.contains("navigation_view_accessKey"));
    }
}
