package app.navigation.voice;

import app.navigation.TextParts;

/**
 * Turns announcement texts into audio and plays it.
 */
public interface SpeechPlayer {

    void onRouteUpdate(TextParts instruction);

    boolean isPaused();

    boolean isPlaying();

    /**
     * While paused, the player drops what it holds and speaks nothing.
     */
    void setPaused(boolean paused);

    void stop();

    void onDestroy();
}
