/*
 * Speaks route instructions as synthesized audio clips. onRouteUpdate skips parts already in the
 * static audioCache and sends the rest in one synthesis request. AudioResultHandler stores the
 * response in the cache and then calls downloadVoices, which is also called directly when every
 * part was already cached. downloadVoices writes each part's audio to an mp3 file in cacheDir on
 * the serial AsyncTask executor. Finished files join pendingFiles, whose head is the clip being
 * played: the first file starts at once, and playNext, called from PlaybackEndListener, deletes
 * each finished clip and starts the next. Pausing, stopping or destroying releases the player and
 * deletes every queued file.
 */
package app.navigation.location2;

import app.navigation.voice.SpeechPlayer;
import app.navigation.TextParts;
import app.navigation.location.NavUtils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InstructionAudioPlayer implements SpeechPlayer {

    public static final String TAG = "InstructionAudioPlayer";

    /**
     * Maps instruction text to its base64 audio. Being static, it is shared by every instance, and
     * nothing in this class removes entries, so a phrase cached once is reused by later updates
     * and instances.
     */
    public static HashMap<String,String> audioCache = new HashMap<>();
    public String apiKey;
    public File cacheDir;
    /**
     * Holds decoded clips in play order. Its head is the clip currently playing or preparing, and
     * a clip leaves the queue, with its file deleted, only when that clip ends or the queue is
     * cleared.
     */
    public Queue<File> pendingFiles;
    public MediaPlayer mediaPlayer;
    /**
     * Set true by PlaybackStartListener once a clip is prepared and started, and false when it
     * completes or is released here.
     */
    public boolean playing;
    public boolean paused;

    /**
     * Public constructor that also creates the internal cache directory
     * to store the audio temporarily.
     *
     * @param context passed in to instantiate the internal cache directory
     */
    public InstructionAudioPlayer(Context context,@NonNull String apiKey) {
        this.apiKey = apiKey;
        // The result of mkdir is ignored, so a directory left from an earlier run is simply
        // reused.
        cacheDir = new File(context.getCacheDir(), "map4d_instruction_cache");
        cacheDir.mkdir();
        pendingFiles = new ConcurrentLinkedQueue<>();
    }

    @Override
    public void onRouteUpdate(TextParts instruction) {

        List<String> parts;
        // Returns when paused or when the part list is empty, so an instruction that arrives while
        // paused is dropped, not kept for later.
        if (instruction == null || (parts = instruction.parts) == null || !shouldSpeak(parts.isEmpty())) {
            return;
        }


        String[] uncachedParts = filterUncached(parts).toArray(new String[0]);
        if (uncachedParts == null || uncachedParts.length == 0) {
            // With every part cached, no request is made and playback starts from the cache at
            // once.
            downloadVoices(parts);

        } else {
            // The handler keeps the full part list, not only the uncached parts, so cacheAudio can
            // match answers by skipping cached parts and downloadVoices can play every part in
            // order.
            AudioResultHandler handler = new AudioResultHandler(this, parts);
            // The synthesis client is created lazily and shared
            if (NavUtils.ttsApi == null) {
                NavUtils.ttsApi = new Retrofit.Builder().baseUrl("https://api.navigation.example")
                        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                        .client(new OkHttpClient()).build().create(TtsApi.class);
            }
            // apiKey is sent as the "key" query parameter; Retrofit runs the call off the main
            // thread and delivers TtsCallback on Android's main thread.
            NavUtils.ttsApi.synthesize(this.apiKey,new TtsRequest(uncachedParts))
                    .enqueue(new TtsCallback(handler));
        }
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
        // Unpausing only clears the flag, and nothing from before the pause is replayed, because
        // pausing emptied the queue.
        if (this.paused) {
            releasePlayer();
            clearQueue();
        }
    }

    @Override
    public void stop() {
        releasePlayer();
        clearQueue();
    }

    @Override
    public void onDestroy() {
        if (this.playing) {
            this.playing = false;
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
        } else if (this.mediaPlayer != null) {
            // A clip still preparing is released too.
            this.mediaPlayer.release();
        }
        clearQueue();
    }

    private boolean shouldSpeak(boolean empty) {
        return !paused && !empty;
    }

    private List<String> filterUncached(List<String> parts) {
        // Example: for parts ["Turn left", "Turn left", "Go"] with "Go" cached, the result is
        // ["Turn left"].
        List<String> uncached = new LinkedList<>();
        for (String part : parts) {
            // A part given twice is asked for once, as cacheAudio takes one answer per uncached part.
            if (!audioCache.containsKey(part) && !uncached.contains(part)) {
                uncached.add(part);
            }
        }

        return uncached;
    }

    public final void releasePlayer() {
        // Acts only after a clip has started and before it ends, so a player that is still
        // preparing is left alone.
        if (this.playing) {
            this.playing = false;
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
        }
    }

    // ================================
    // region Synthesis result callbacks
    // ================================

    public static void storeAudio(InstructionAudioPlayer player,String[] encodedAudio,List<String> parts) {
        player.cacheAudio(encodedAudio, parts);
    }

    /**
     * Example: for parts ["A", "A"], the request was ["A"] and the response is [x]. The first "A"
     * stores x and moves the index to 1; the second "A" is now cached and skipped. A null or empty
     * response stores nothing.
     */
    public final void cacheAudio(String[] encodedAudio,List<String> parts) {
        // audioIndex grows only for uncached parts, matching the order in which filterUncached
        // built the request. A response shorter than that list throws
        // ArrayIndexOutOfBoundsException.
        if (encodedAudio != null && encodedAudio.length != 0) {
            int audioIndex = 0;
            for (String part : parts) {
                if (audioCache.containsKey(part)) {
                    continue;
                }
                audioCache.put(part, encodedAudio[audioIndex++]);
            }
        }
    }

    // ========================================
    // region Voice download and playing methods
    // ========================================

    public static void fetchVoices(InstructionAudioPlayer player,List<String> parts) {
        player.downloadVoices(parts);
    }

    public final void downloadVoices(List<String> parts) {
        // Each non-empty part gets its own task. The shared serial executor runs the tasks one
        // after another, so files are finished, and callbacks arrive, in the order of parts.
        for (final String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                // A part with no cached audio passes null, which makes the task report
                // onDownloadError.
                String encodedAudio = audioCache.get(part);
                AudioDownloadTask audioTask = new AudioDownloadTask(cacheDir.getPath(), "mp3",
                        new AudioDownloadTask.DownloadCallback() {
                            @Override
                            public void onDownloadComplete(File audio) {
                                // onFileReady checks the queue before the file is added: an empty
                                // queue means nothing is playing, so this file starts playing and
                                // then becomes the head.
                                onFileReady(InstructionAudioPlayer.this,audio);
                                InstructionAudioPlayer
                                        .getPending(InstructionAudioPlayer.this)
                                        .add(audio);
                            }

                            @Override
                            public void onDownloadError() {
                                Log.e(TAG, "There was an error downloading the voice files.");
                            }
                        });
                audioTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, encodedAudio);
            }
        }
    }

    public static void onFileReady(InstructionAudioPlayer player, File audio) {
        if (player.pendingFiles.isEmpty()) {
            player.play(audio);
        }
    }

    public static Queue<File> getPending(InstructionAudioPlayer player) {
        return player.pendingFiles;
    }

    public final void play(@NonNull File audio) {
        String filePath = audio.getPath();
        if (!TextUtils.isEmpty(filePath)) {
            // A new MediaPlayer is made for each clip, and the field always refers to the latest
            // one.
            this.mediaPlayer = new MediaPlayer();
            try {
                this.mediaPlayer.setDataSource(filePath);

            } catch (IOException exception) {
                // A clip that can't be read is skipped; preparing it would throw.
                Log.e(TAG, "There was an error reading the voice file.", exception);
                this.mediaPlayer.release();
                return;
            }

            // The listeners are set after prepareAsync and run on a later callback.
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(new PlaybackStartListener(this));
            this.mediaPlayer.setOnCompletionListener(new PlaybackEndListener(this));
        }
    }

    public static boolean setPlaying(InstructionAudioPlayer player,boolean playing) {
        // Assigns the flag and returns its new value.
        return player.playing = playing;
    }

    public static void playNext(InstructionAudioPlayer player) {
        // The head is the clip that just finished, so it is removed and its file deleted.
        if (!player.pendingFiles.isEmpty()) {
            File file = getPending(player)
                    .poll();
            file.delete();
        }
        if (!getPending(player)
                .isEmpty()) {
            // The next clip stays at the head while it plays, so the following completion removes
            // it in turn.
            File file = player.pendingFiles.peek();
            player.play(file);
        }
    }

    // =========================
    // region Clean up functions
    // =========================

    public final void clearQueue() {
        while (!this.pendingFiles.isEmpty()) {
            // Each removed file is also deleted from disk; the result of delete is ignored.
            this.pendingFiles.remove().delete();
        }
    }
}
