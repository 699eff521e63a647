package app.navigation.speech;

import app.navigation.TextParts;

/**
 * Default speech player: muting pauses the engine's voice player, which then drops what it holds
 * and speaks nothing.
 */
public class SpeechPlayerImpl implements SpeechPlayer {

  public final SpeechEngine engine;

  public SpeechPlayerImpl(SpeechEngine engine) {
    this.engine = engine;
  }

  @Override
  public void play(TextParts text) {
    // Each announcement goes to the voice player as a route update; while muted, the voice player
    // drops it.
    engine.voicePlayer.onRouteUpdate(text);
  }

  @Override
  public boolean isMuted() {
    // Mute has no flag of its own; it is the voice player's paused state, so the two cannot
    // disagree.
    return engine.voicePlayer.isPaused();
  }

  @Override
  public void setMuted(boolean muted) {
    engine.voicePlayer.setPaused(muted);
  }

  @Override
  public void restartSession() {
    // Stops the voice player, dropping speech already queued or playing.
    engine.voicePlayer.stop();
  }

  @Override
  public boolean isPlaying() {
    return engine.voicePlayer.isPlaying();
  }

  @Override
  public void onDestroy() {
    engine.voicePlayer.onDestroy();
  }
}
