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

    public static final String TAG = "f";

    /**
     * Static, so entries from one player instance serve every instance in the process. It maps
     * each text part to its encoded audio.
     */
    public static HashMap<String,String> urlCache = new HashMap<>();
    public String apiKey;
    public File cacheDir;
    public Queue<File> pendingFiles;
    public MediaPlayer mediaPlayer;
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
        cacheDir = new File(context.getCacheDir(), "map4d_instruction_cache");
        cacheDir.mkdir();
        pendingFiles = new ConcurrentLinkedQueue<>();
    }

    @Override
    public void onRouteUpdate(TextParts instruction) {

        List<String> fileNames = null;
        // Returns early for a null instruction, null parts, an empty list, or while paused.
        if (instruction == null || (fileNames = instruction.parts) == null || !watch(fileNames.isEmpty())) {
            return;
        }


        String[] urlsToFetch = filterFiles(fileNames).toArray(new String[0]);
        // When every part is already cached, no network call is made and download starts at once.
        if (urlsToFetch == null || urlsToFetch.length == 0) {
            downloadVoices(fileNames);

        } else {
            AudioResultHandler callback = new AudioResultHandler(this, fileNames);
            // The synthesis client is created lazily and shared
            if (NavUtils.ttsApi == null) {
                NavUtils.ttsApi = new Retrofit.Builder().baseUrl("https://api.navigation.example")
                        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                        .client(new OkHttpClient()).build().create(TtsApi.class);
            }
            NavUtils.ttsApi.synthesize(this.apiKey,new TtsRequest(urlsToFetch))
                    .enqueue(new TtsCallback(callback));
        }
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }

    @Override
    public boolean isPlaying() {
        // Always false, whatever the playing flag holds.
        return false;
    }

    @Override
    public void setPaused(boolean value) {
        this.paused = value;
        // Pausing drops the current clip and every queued clip, so nothing resumes when unpaused.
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

    private boolean watch(boolean empty) {
        return !paused && !empty;
    }

    private List<String> filterFiles(List<String> fileNames) {
        List<String> diff = new LinkedList<>();
        for (String voice : fileNames) {
            // A part given twice is asked for once, as mapUrls takes one answer per uncached name.
            if (!urlCache.containsKey(voice) && !diff.contains(voice)) {
                diff.add(voice);
            }
        }

        return diff;
    }

    public final void releasePlayer() {
        if (this.playing) {
            this.playing = false;
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
        }
    }

    // ================================
    // region Synthesis result callbacks
    // ================================

    public static void storeUrls(InstructionAudioPlayer player,String[] fileNames,List<String> audioUrls) {
        player.mapUrls(fileNames, audioUrls);
    }

    public final void mapUrls(String[] fileNames,List<String> audioUrls) {
        // urlCnt grows only for uncached names, matching the order in which filterFiles built the
        // request. A response shorter than that list throws ArrayIndexOutOfBoundsException.
        if (fileNames != null && fileNames.length != 0) {
            int urlCnt = 0;
            for (String fileName : audioUrls) {
                if (urlCache.containsKey(fileName)) {
                    continue;
                }
                urlCache.put(fileName, fileNames[urlCnt++]);
            }
        }
    }

    // ========================================
    // region Voice download and playing methods
    // ========================================

    public static void fetchVoices(InstructionAudioPlayer player,List<String> audioUrls) {
        player.downloadVoices(audioUrls);
    }

    public final void downloadVoices(List<String> audioUrls) {
        for (final String file : audioUrls) {
            if (!TextUtils.isEmpty(file)) {
                String voiceFile = urlCache.get(file);
                AudioDownloadTask audioTask = new AudioDownloadTask(cacheDir.getPath(), "mp3",
                        new AudioDownloadTask.DownloadCallback() {
                            @Override
                            public void onDownloadComplete(File audio) {
                                // Plays at once only when the queue is empty. The clip is then
                                // added, so the file being played stays at the head until playNext
                                // removes it.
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
                // The serial executor keeps downloads, and so the queue order, in the same order
                // as the text parts.
                audioTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, voiceFile);
            }
        }
    }

    /**
     * A non-empty queue means a clip is already playing or waiting; that clip's completion will
     * start the rest.
     */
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
        return player.playing = playing;
    }

    /**
     * The head is the clip that just finished, so it is polled and deleted before the new head is
     * peeked. The new head stays queued while it plays.
     */
    public static void playNext(InstructionAudioPlayer player) {
        if (!player.pendingFiles.isEmpty()) {
            File file = getPending(player)
                    .poll();
            file.delete();
        }
        if (!getPending(player)
                .isEmpty()) {
            File file = player.pendingFiles.peek();
            player.play(file);
        }
    }

    // =========================
    // region Clean up functions
    // =========================

    public final void clearQueue() {
        // Deletes each queued file from the cache directory as it is removed.
        while (!this.pendingFiles.isEmpty()) {
            this.pendingFiles.remove().delete();
        }
    }
}
