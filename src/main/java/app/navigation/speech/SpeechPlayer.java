package app.navigation.speech;

import app.navigation.TextParts;

/**
 * Speaks the announcements of a navigation session; a host may give its own in the options.
 */
public interface SpeechPlayer {

  void play(TextParts text);

  boolean isMuted();

  void setMuted(boolean muted);

  /**
   * Drops what is being spoken, as when the route changes.
   */
  void restartSession();

  boolean isPlaying();

  /**
   * Called when the session ends and the player is released.
   */
  void onDestroy();
}
