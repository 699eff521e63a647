package app.navigation.location2;

import android.util.Log;

import java.util.List;

/**
 * {@link ResultHandler} that downloads, decodes and retrieves the audio data
 * returned from the instruction audio synthesis HTTP API call.
 */
public class AudioResultHandler implements ResultHandler<String[]> {

    public final InstructionAudioPlayer player;
    public final List<String> parts;

    public AudioResultHandler(InstructionAudioPlayer player, List<String> parts) {
        this.player = player;
        this.parts = parts;
    }

    @Override
    public void onSuccess(String[] encodedAudio) {
        InstructionAudioPlayer.storeAudio(player, encodedAudio, parts);
        InstructionAudioPlayer.fetchVoices(player, parts);
    }

    @Override
    public void logError(String message) {
        // Logs only; the clips are not played when the request fails.
        Log.e(InstructionAudioPlayer.TAG, message);
    }
}
