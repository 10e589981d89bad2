/*
 * Wraps a MediaPlayer for one fixed source, created lazily on the first play call and released on
 * stop or on a playback error. The first play only starts asynchronous preparation and hands
 * readiness to the caller's prepared listener; later play calls resume through start. Position and
 * playing-state queries return 0 or false while no player exists.
 */
package ru.norvolin.gov.visitpeterburg.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayer {

    private MediaPlayer player;
    private final MediaPlayer.OnPreparedListener preparedListener;
    private final String source;

    public AudioPlayer(String source, MediaPlayer.OnPreparedListener preparedListener) {
        this.source = source;
        this.preparedListener = preparedListener;
    }

    /**
     * Clears the reference so the next play builds a fresh player; any exception, including one
     * from calling it with no player, is printed and swallowed.
     */
    private void releasePlayer() {
        try {
            player.reset();
            player.release();
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void seekTo(int position) {
        if ((position >= 0) && player != null) {
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.getCurrentPosition();
            player.pause();
        }
    }

    public void play() {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(source);
                // Preparation is asynchronous, so this call does not start sound; playback begins
                // only if the prepared listener starts it.
                player.prepareAsync();
                player.setOnPreparedListener(preparedListener);
                // A source that fails to prepare drops the player, so the next play tries again.
                player.setOnErrorListener((mp, what, extra) -> {
                    releasePlayer();
                    return true;
                });
            } else {
                player.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure drops the half-built player, so the next play starts over from
            // scratch.
            releasePlayer();
        }
    }

    /**
     * After stop, the player is gone, so getPosition returns 0 and the next play prepares the
     * source again.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            releasePlayer();
        }
    }
}
