package app.navigation.speech;

import android.content.Context;

import app.navigation.location2.InstructionAudioPlayer;

/**
 * The voice of the default speech player: the speech service's audio, requested with the access
 * key. The texts already come in the route's language.
 */
public class SpeechEngine {

  public final app.navigation.voice.SpeechPlayer voicePlayer;

  /**
   * The language is not used; only the key reaches the audio player.
   */
  public SpeechEngine(Context context, String language, String key) {
    this.voicePlayer = new InstructionAudioPlayer(context, key);
  }
}
