package app.navigation.location2;

import android.media.MediaPlayer;

/**
 * Simple {@link MediaPlayer.OnCompletionListener} that clears resources,
 * updates playback flags and plays any pending audio clips if required.
 */
public class PlaybackEndListener implements MediaPlayer.OnCompletionListener {

    public final InstructionAudioPlayer player;

    public PlaybackEndListener(InstructionAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Released first, because play() creates a new MediaPlayer for each clip.
        mediaPlayer.release();
        InstructionAudioPlayer.setPlaying(player,false);
        // Removes the finished head file and starts the next clip in the queue, if there is one.
        InstructionAudioPlayer.playNext(player);
    }
}
