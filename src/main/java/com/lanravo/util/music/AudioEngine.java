/*
 * Plays looping background music from an asset file and one-shot sound effects from raw resources
 * through MediaPlayer, at volumes read from LanravoAudioController's stored preferences.
 * playLanravoBackgroundMusic prepares one background player through
 * initLanravoBackgroundMusicFromAssets, then starts it in startPlaying. stopLanravoBackgroundMusic
 * pauses that same player, so the next play resumes it. destroyLanravoBackgroundMusic releases the
 * player, so the next play rebuilds it from the file name.
 */
package com.lanravo.util.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lanravo.util.ContraUtils;

import java.io.IOException;

/**
 * An audio engine to be used only by {@link LanravoAudioController}.
 * Please use LanravoAudioController methods instead of trying to use the methods in this file.
 */
public class AudioEngine {

    /**
     * Holds a sound-effect player only between its creation and start in playSFXSound.
     */
    private MediaPlayer sfxMusicPlayer;
    private MediaPlayer backgroundMusicPlayer;
    /**
     * Playback position in milliseconds, taken each time the background player is paused or
     * destroyed.
     */
    private int resetTime = 0;

    protected void playSFXSound(Context context, int soundResID) {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: playSFXSound: Playing SFX sound.");
        float sfxVolume = LanravoAudioController.getInstance(context).getSFXVolume();
        // Each call builds a new player, so overlapping effects each keep their own instance.
        sfxMusicPlayer = MediaPlayer.create(context, soundResID);
        sfxMusicPlayer.setVolume(sfxVolume, sfxVolume);
        sfxMusicPlayer.start();
        // The player releases itself when the sound ends, so clearing the field next leaves no
        // handle to release.
        sfxMusicPlayer.setOnCompletionListener(MediaPlayer::release);
        sfxMusicPlayer = null;
    }

    protected void playLanravoBackgroundMusic(Context context, String newMusicFileName, int newMusicRID) {
        ContraUtils.log("LanravoAudio", "d",
                "AudioEngine.java: playLanravoBackgroundMusic: newMusicFileName and resID fields are: " +
                        newMusicFileName + " and " + newMusicRID + ".");

        // Playback comes only from the asset file name; the resource ID is just logged. The API 24
        // check guards setDataSource(AssetFileDescriptor), which first appears at that level.
        if (newMusicFileName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A player that exists only because it was paused resumes from its paused position. A
            // changed file name has no effect until destroyLanravoBackgroundMusic clears the
            // player.
            if (backgroundMusicPlayer != null) {
                startPlaying(context);
            } else {
                if (initLanravoBackgroundMusicFromAssets(context, newMusicFileName)) {
                    ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: " +
                            "playLanravoBackgroundMusic: Successfully created a music player with the provided assets file.");
                    startPlaying(context);
                } else {
                    ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: " +
                            "playLanravoBackgroundMusic: Failed to create a music player with the provided assets file. No music will play.");
                }
            }
        } else {
            ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: "+
                    "playLanravoBackgroundMusic: Either no assets file was given or the version is incompatible. No music will play.");
        }
    }

    protected void stopLanravoBackgroundMusic() {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: stopLanravoBackgroundMusic: Stopping background music.");
        if (backgroundMusicPlayer != null) {
            // A null player, as after destroy or a failed load, makes this a no-op.
            resetTime = backgroundMusicPlayer.getCurrentPosition();
            backgroundMusicPlayer.pause();
        }
    }

    protected void destroyLanravoBackgroundMusic() {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: destroyLanravoBackgroundMusic: Destroying background music player.");
        if (backgroundMusicPlayer != null) {
            resetTime = backgroundMusicPlayer.getCurrentPosition();
            // The field is set to null after release so later calls see no player instead of a
            // released one.
            backgroundMusicPlayer.stop();
            backgroundMusicPlayer.release();
            backgroundMusicPlayer = null;
        }
    }

    protected void updateSFXVolume(float volume) {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateSFXVolume: Updating the SFX volume to " + volume + ".");
        if (sfxMusicPlayer != null) {
            // A player that exists but is paused keeps its old volume. The new value still reaches
            // the player on the next start, because startPlaying reads the stored preference.
            if (sfxMusicPlayer.isPlaying()) {
                sfxMusicPlayer.setVolume(volume, volume);
            } else {
                ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateSFXVolume: The SFX player is not playing. Volume will not update.");
            }
        } else {
            ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateSFXVolume: The SFX player is null. " +
                    "Volume will not update.");
        }
    }

    protected void updateLanravoMusicVolume(float volume) {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateLanravoMusicVolume: Updating the music volume to " + volume + ".");
        if (backgroundMusicPlayer != null) {
            if (backgroundMusicPlayer.isPlaying()) {
                backgroundMusicPlayer.setVolume(volume, volume);
            } else {
                ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: " +
                        "updateLanravoMusicVolume: The background music player isn't playing. Volume will not update.");
            }
        } else {
            ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: updateLanravoMusicVolume:" +
                    " The background music player is null. Volume will not update.");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private boolean initLanravoBackgroundMusicFromAssets(Context context, String newMusicFileName) {
        // When a player already exists, this returns true without reading the file.
        if (backgroundMusicPlayer == null) {
            backgroundMusicPlayer = new MediaPlayer();
            AssetManager am = context.getAssets();

            // Try-with-resources closes the descriptor on success and failure. prepare() is
            // synchronous, so the player is ready when this returns true.
            try (AssetFileDescriptor afd = am.openFd(newMusicFileName)) {
                ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: initLanravoBackgroundMusicFromAssets: Initializing Lanravo background music.");
                backgroundMusicPlayer.setDataSource(afd);
                backgroundMusicPlayer.prepare();
            } catch (IOException e) {
                ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: initLanravoBackgroundMusicFromAssets: Error reading file from assets.");
                // Releasing and clearing the failed player lets the next play call retry from
                // scratch rather than reuse a half-initialised one.
                backgroundMusicPlayer.release();
                backgroundMusicPlayer = null;
                return false;
            }
        }

        return true;
    }

    private void startPlaying(Context context) {
        ContraUtils.log("LanravoAudio", "d", "AudioEngine.java: startPlaying: Starting background music.");
        float lanravoMusicVolume = LanravoAudioController.getInstance(context).getLanravoMusicVolume();
        // Looping is set on every start, so a rebuilt player also loops.
        backgroundMusicPlayer.setLooping(true);
        backgroundMusicPlayer.setVolume(lanravoMusicVolume, lanravoMusicVolume);
        backgroundMusicPlayer.start();
    }
}
