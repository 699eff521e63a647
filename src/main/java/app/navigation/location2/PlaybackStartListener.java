package app.navigation.location2;

import android.media.MediaPlayer;

/**
 * Simple {@link MediaPlayer.OnPreparedListener} that starts audio playback
 * once {@link MediaPlayer} has been prepared.
 */
public class PlaybackStartListener implements MediaPlayer.OnPreparedListener {

    public final InstructionAudioPlayer player;

    public PlaybackStartListener(InstructionAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The flag is set before start() so that stop() and releasePlayer() see playback as
        // running.
        InstructionAudioPlayer.setPlaying(player,true);
        mediaPlayer.start();
    }
}
