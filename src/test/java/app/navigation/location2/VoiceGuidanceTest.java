/*
 * Exercises spoken turn-by-turn guidance under Robolectric, tracing each clip given to the shadow
 * MediaPlayer back to its text through the player's shared audio cache. setUp clears that static
 * cache and the host's log of texts sent for speech. It also installs a media info provider that
 * records every clip played. Tests then move simulated time with HostApp.advance and wait for real
 * background work in hear, driving either a launched screen, hand-built tracker updates through
 * update, or the player directly. They cover staged announcements, cache reuse, file writing, a
 * failed request and muting.
 */
package app.navigation.location2;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import app.navigation.NavigationViewModel;
import app.navigation.TextParts;
import app.navigation.location.NavUtils;
import app.navigation.location.NavigationUpdateTask;
import app.navigation.model.RouteProgress;
import app.navigation.model.RouteSegment;
import app.navigation.model.StepProgress;
import app.navigation.speech.SpeechPlayerImpl;
import example.HostApp;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import vn.tormerel.navigation.R;
import vn.tormerel.navigation.ui.Map4dNavigationActivity;
import vn.tormerel.navigation.ui.NavigationView;
import vn.tormerel.services.direction.MFRoute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceGuidanceTest {

    /** The text whose audio each clip handed to a MediaPlayer holds, in order. */
    private final List<String> played = new ArrayList<>();
    /**
     * Screen launched by a test, if any; tearDown destroys it before HostApp.finish so no activity
     * outlives the test.
     */
    private ActivityController<Map4dNavigationActivity> screen;

    @Before
    public void setUp() throws Exception {
        HostApp.setUp();
        // audioCache is static, so without clearing it clips from an earlier test would be reused
        // and textOf could match their entries.
        InstructionAudioPlayer.audioCache.clear();
        HostApp.speech.spokenTexts.clear();
        // Runs for each clip the player hands to a MediaPlayer: the data source path is read back
        // and matched to a cached text, and the 1500 ms duration lets the shadow player finish the
        // clip as simulated time advances.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(textOf(ReflectionHelpers.getField(source, "dataSource")));
            return new ShadowMediaPlayer.MediaInfo(1500, 0);
        });
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        HostApp.finish();
    }

    @Test
    public void approachToTurnIsSpokenInRouteLanguage() throws Exception {
        // Each row holds a route file, the distance prefix expected first and the turn text
        // expected second, once for the Vietnamese route and once for the English one.
        String[][] trips = {{"two_legs.json", "280 mét nữa thì ", "Rẽ phải"}, {"two_legs_en.json", "280 meter then ", "Turn right"}};
        for (String[] trip : trips) {
            HostApp.speech.spokenTexts.clear();
            played.clear();
            // The loop relaunches for every trip, so the previous trip's screen is torn down
            // first.
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            screen = HostApp.launch(HostApp.route(trip[0]), true);
            NavigationView view = screen.get().navigationView;
            // Two clips, prefix then turn, each fetched from the speech service, so both texts
            // appear in the request log and in the played list.
            hear(2);
            assertEquals(Arrays.asList(trip[1], trip[2]), HostApp.speech.spokenTexts);
            assertEquals(Arrays.asList(trip[1], trip[2]), played);
            // The turn alone, at the first fix under min(100, 280 / 2), from the cache.
            for (int s = 0; s < 30 && view.viewModel.announcementStage < 2; s++) {
                // One simulated second per round; the loop stops once the view model reaches stage
                // 2, or after 30 rounds.
                HostApp.advance(1000);
            }
            assertEquals("90 m", view.instructionView.distanceRemainingText.getText().toString());
            hear(3);
            assertEquals(trip[2], played.get(2));
            // The third clip repeats the turn text while the request log stays at two entries, so
            // that clip came from the cache.
            assertEquals(2, HostApp.speech.spokenTexts.size());
        }
    }

    @Test
    public void newInstructionRestartsTheStages() {
        MFRoute route = HostApp.route("two_legs.json");
        // recordSpeech swaps in a recording player, so said holds each whole text the view model
        // chose to speak, with no audio involved.
        List<String> said = recordSpeech(route);
        // First seen at 150 m: the distance, then the turn alone under min(100, 150 / 2).
        update(route, 0, 0, 150);
        // 80 m is still above min(100, 150 / 2) = 75, so nothing is said; 70 m falls under 75 and
        // brings the turn alone.
        update(route, 0, 0, 80);
        update(route, 0, 0, 70);
        // A new instruction first seen under 120 m starts at stage 1 and is said at once.
        update(route, 0, 1, 110);
        // A second update on the same new instruction adds nothing, so the list ends with a single
        // arrival text.
        update(route, 0, 1, 100);
        assertEquals(Arrays.asList("150 mét nữa thì Rẽ phải", "Rẽ phải", "Đến điểm đến"), said);
    }

    @Test
    public void destinationSideIsToldBeforeArrival() {
        MFRoute route = HostApp.route("two_legs.json");
        List<String> said = recordSpeech(route);
        // The destination lies north of the eastward last road, on the left.
        update(route, 1, 0, 300);
        // 90 m is under min(100, 300 / 2) = 100, so the second stage follows with the side
        // sentence kept.
        update(route, 1, 0, 90);
        String side = " Đích đến ở phía bên trái";
        assertEquals(Arrays.asList("300 mét nữa thì Đến điểm đến" + side, "Đến điểm đến" + side), said);
        // The same when the road's coordinates end on the step's end coordinate.
        JsonObject json = new Gson().toJsonTree(route).getAsJsonObject();
        JsonObject road = json.getAsJsonArray("legs").get(1).getAsJsonObject().getAsJsonArray("steps").get(0).getAsJsonObject();
        road.getAsJsonArray("coordinates").add(road.get("endCoordinate"));
        said.clear();
        // With lastInstruction cleared, the next update counts as a freshly seen instruction and
        // starts again from the first stage.
        screen.get().navigationView.viewModel.lastInstruction = null;
        update(MFRoute.fromJson(json.toString()), 1, 0, 300);
        assertEquals(Arrays.asList("300 mét nữa thì Đến điểm đến" + side), said);
    }

    @Test
    public void cachedTextsAreNotRequestedAgain() throws Exception {
        // A player built outside any screen; it still shares the static audioCache with every
        // other player.
        InstructionAudioPlayer player = new InstructionAudioPlayer(RuntimeEnvironment.getApplication(), "key");
        player.onRouteUpdate(new TextParts("100 mét nữa thì ", "Rẽ trái"));
        hear(2);
        // Only the new part is asked for; its answer is matched to it, not to its place in the parts.
        player.onRouteUpdate(new TextParts("Rẽ trái", " Đích đến ở phía bên phải"));
        // Clip three replays the cached turn text and clip four is the newly fetched side text,
        // which the request log shows as the only new entry.
        hear(4);
        assertEquals(Arrays.asList("100 mét nữa thì ", "Rẽ trái", " Đích đến ở phía bên phải"), HostApp.speech.spokenTexts);
        assertEquals(Arrays.asList("100 mét nữa thì ", "Rẽ trái", "Rẽ trái", " Đích đến ở phía bên phải"), played);
        // A part given twice leaves the parts after it their own audio.
        player.onRouteUpdate(new TextParts("Quay đầu", "Quay đầu", "Đi thẳng"));
        hear(7);
        // If answers were matched by position, the repeated part would shift the next part's audio
        // and these two cache values could be equal.
        assertFalse(InstructionAudioPlayer.audioCache.get("Quay đầu").equals(InstructionAudioPlayer.audioCache.get("Đi thẳng")));
        assertEquals(Arrays.asList("Quay đầu", "Quay đầu", "Đi thẳng"), played.subList(4, 7));
    }

    @Test
    public void clipFileIsWrittenAfreshAndAnUnreadableOneIsSkipped() throws Exception {
        InstructionAudioPlayer player = new InstructionAudioPlayer(RuntimeEnvironment.getApplication(), "key");
        // A new process numbers its files from the start again, over the files an earlier one left.
        AudioDownloadTask.fileCounter = 0;
        // A three-byte file with this name sits in the cache directory before the task runs.
        Files.write(Paths.get(player.cacheDir.getPath(), ".mp3"), new byte[] {9, 9, 9});
        // doInBackground runs on the test thread, so the decode and write finish before the next
        // line; the clip must hold only the two new bytes, with nothing left from the earlier
        // file.
        File clip = new AudioDownloadTask(player.cacheDir.getPath(), "mp3", null).doInBackground(new String[] {"AQI="});
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(clip.toPath()));
        // The shadow player throws IOException when given this clip; play must then leave the
        // MediaPlayer in the END state.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new IOException());
        player.play(clip);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
    }

    @Test
    public void failedRequestIsLoggedAndNothingPlays() throws Exception {
        // Binding port 0 gets a free port; closing the socket at once leaves nothing listening
        // there, so any request to it fails to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Replaces the shared ttsApi so the player's request goes to the closed port.
        NavUtils.ttsApi = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + closedPort + "/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(TtsApi.class);
        new InstructionAudioPlayer(RuntimeEnvironment.getApplication(), "key").onRouteUpdate(new TextParts("Rẽ trái"));
        // await polls until the player has logged under its tag, which here means the failure came
        // back.
        assertTrue(HostApp.await(() -> !ShadowLog.getLogsForTag(InstructionAudioPlayer.TAG).isEmpty()));
        // Two more simulated seconds give any clip time to start; none may, and the text must not
        // enter the cache.
        HostApp.advance(2000);
        assertTrue(played.isEmpty());
        assertFalse(InstructionAudioPlayer.audioCache.containsKey("Rẽ trái"));
    }

    @Test
    public void muteButtonSilencesThePlayer() throws Exception {
        screen = HostApp.launch(HostApp.route("two_legs.json"), true);
        NavigationView view = screen.get().navigationView;
        // Reaches through the speech player's engine to the concrete InstructionAudioPlayer to
        // inspect its queue.
        InstructionAudioPlayer player = (InstructionAudioPlayer) ((SpeechPlayerImpl) view.viewModel.speechPlayer).engine.voicePlayer;
        HostApp.advance(1000);
        // The first announcement's two clips, prefix and turn, are queued before muting.
        assertTrue(HostApp.await(() -> player.pendingFiles.size() == 2));
        view.muteButton.performClick();
        assertEquals(R.drawable.ic_mute_btn, shadowOf(view.muteButton.getDrawable()).getCreatedFromResId());
        assertTrue(view.viewModel.speechPlayer.isMuted());
        // Muting dropped the queued clip; a muted player asks for nothing.
        NavigationViewModel.speak(view.viewModel, new TextParts("Quay đầu"));
        HostApp.advance(3000);
        // Only the clip that had already started was played.
        assertEquals(1, played.size());
        assertTrue(player.pendingFiles.isEmpty());
        view.muteButton.performClick();
        assertEquals(R.drawable.ic_unmute_btn, shadowOf(view.muteButton.getDrawable()).getCreatedFromResId());
        NavigationViewModel.speak(view.viewModel, new TextParts("Đi thẳng"));
        // After unmuting, the new text is fetched and becomes the second clip played; the muted
        // text was never requested.
        hear(2);
        assertEquals("Đi thẳng", played.get(1));
        assertFalse(HostApp.speech.spokenTexts.contains("Quay đầu"));
    }

    /** Lets simulated time run while real work (the speech service, decoding) goes on, until n clips have started. */
    private void hear(int clips) throws InterruptedException {
        // Up to 100 rounds of a 20 ms real sleep plus 100 ms of simulated time, about 2 s of real
        // waiting; the assertion fails unless exactly the given number of clips were played by
        // then.
        for (int i = 0; i < 100 && played.size() < clips; i++) {
            Thread.sleep(20);
            HostApp.advance(100);
        }
        assertEquals(clips, played.size());
    }

    /**
     * Base64-encodes the file and returns the first cache key whose value equals it. It returns
     * "?" when none matches and the exception text when reading fails, so a problem shows up in
     * the played list instead of throwing inside the provider.
     */
    private static String textOf(String path) {
        try {
            String audio = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path)));
            for (Map.Entry<String, String> entry : InstructionAudioPlayer.audioCache.entrySet()) {
                if (entry.getValue().equals(audio)) {
                    return entry.getKey();
                }
            }
            return "?";
        } catch (IOException e) {
            return e.toString();
        }
    }

    /** Launches the trip with a player that records what it is given, and lets the tracker start; then a fresh instruction. */
    private List<String> recordSpeech(MFRoute route) {
        screen = HostApp.launch(route, true);
        NavigationViewModel viewModel = screen.get().navigationView.viewModel;
        List<String> said = new ArrayList<>();
        // The replacement keeps the existing engine but records texts instead of playing them.
        viewModel.speechPlayer = new SpeechPlayerImpl(((SpeechPlayerImpl) viewModel.speechPlayer).engine) {
            @Override
            public void play(TextParts text) {
                said.add(text.toString());
            }
        };
        // One simulated second lets the tracker post its first update; lastInstruction and said
        // are then reset so that launch announcement is forgotten.
        HostApp.advance(1000);
        viewModel.lastInstruction = null;
        said.clear();
        return said;
    }

    /** A tracker update at the given distance before the end of a step, as RouteTracker posts it. */
    private static void update(MFRoute route, int leg, int step, double distance) {
        MFRoute.Leg l = route.getLegs()[leg];
        MFRoute.Step s = l.getSteps()[step];
        // Only the step, its leg, its index and the distance held by RouteSegment are filled; the
        // other fields are zero or null.
        StepProgress progress = new StepProgress(step, 0, 0, s, new RouteSegment(s, distance, 0, 0, 0), null, null, l, 0);
        // run() executes the task directly on the test thread instead of posting it.
        new NavigationUpdateTask(HostApp.service.navigator.tracker, new Location("test"),
                new RouteProgress(route, leg, 0, progress, null, null, s, step, 0, 0, 0, 0, null), false, false).run();
    }
}
