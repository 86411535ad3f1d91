/*
 * Music implementation that wraps an Android MediaPlayer for the libGDX Android audio manager.
 * Every method returns early once dispose has set player to null. Calls into the player catch and
 * print their exceptions instead of passing them on. play only calls prepare first when prepared
 * is false.
 */
package app.platform;

import android.media.MediaPlayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidAudio;

import java.io.IOException;

import com.badlogic.gdx.audio.Music;

public class AndroidMusic implements Music, MediaPlayer.OnCompletionListener {

    private final AndroidAudio manager;
    private MediaPlayer player;
    private boolean prepared = true;
    protected boolean autoResume = false;
    private float volume = 1;

    AndroidMusic(AndroidAudio manager, MediaPlayer player) {
        this.manager = manager;
        this.player = player;
        // Registers this object as the player's completion listener.
        this.player.setOnCompletionListener(this);
    }

    @Override
    public void dispose() {
        // A second dispose call returns here.
        if (player == null) return;
        try {
            player.release();
        } catch (Throwable t) {
            Gdx.app.log("AndroidMusic", "error while disposing AndroidMusic instance, non-fatal");
        } finally {
            // The finally block clears the player and tells the manager even if release threw.
            player = null;
            manager.notifyMusicDisposed(this);
        }
    }

    public void pause() {
        if (player == null) return;
        try {
            if (player.isPlaying()) player.pause();
        } catch (Exception ex) {ex.printStackTrace();}
        // autoResume is cleared even when the player was not playing.
        autoResume = false;
    }

    public boolean isPlaying() {
        if (player == null) return false;
        try {
            return player.isPlaying();
        } catch (Exception ex) {ex.printStackTrace();}
        return false;
    }

    public void play() {
        if (player == null) return;
        try {
            // An already playing track is not restarted, and a failed state query also cancels
            // play.
            if (player.isPlaying()) return;
        } catch (Exception ex) {ex.printStackTrace();return;}

        try {
            if (!prepared) {
                // prepare blocks until the player is ready to start.
                player.prepare();
                prepared = true;
            }
            player.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

}
