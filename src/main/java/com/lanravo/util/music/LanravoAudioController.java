package com.lanravo.util.music;

import android.content.Context;

import com.lanravo.R;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

/**
 * Main controller of audio for Lanravo. Will contain the main counter to keep track
 * of how many activities are currently running.
 */
public class LanravoAudioController {
    private static AudioEngine audioEngine;
    protected static LanravoAudioController instance = null;
    private static int backgroundMusicResID = R.raw.music_lobby_loop_skz;
    private static String newMusicFileName;
    private static int newMusicRID;
    private static int sfxResID;
    private static int activityCounter = 0;
    protected static LanravoUserPreferences prefs;

    public static LanravoAudioController getInstance(Context context) {
        if (instance == null) {
            synchronized (LanravoAudioController.class) {
                if (instance == null) {
                    audioEngine = new AudioEngine();
                    prefs = LanravoUserPreferences.instance(context);
                    instance = new LanravoAudioController();
                }
            }
        }
        return instance;
    }

    /**
     * Same as the setLanravoBackgroundMusic method in LanravoAudio
     * @see LanravoAudio
     * @param newMusicFileName name of the audio asset file
     */
    protected static void setLanravoBackgroundMusic(String newMusicFileName) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java setLanravoBackgroundMusic with name: " + newMusicFileName);
        LanravoAudioController.newMusicFileName = newMusicFileName;
    }

    /**
     * Same as the setLanravoBackgroundMusic method in LanravoAudio
     * @see LanravoAudio
     * @param newMusicRID resource ID of the audio file
     */
    protected static void setLanravoBackgroundMusic(int newMusicRID) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java setLanravoBackgroundMusic with resource ID: " + newMusicRID);
        LanravoAudioController.newMusicRID = newMusicRID;
        backgroundMusicResID = newMusicRID;
    }

    /**
     * An update music method to tell the audio
     * controller to play the Lanravo music on the currently running activity.
     * An activity counter exists in case multiple activities are running so
     * that stopping Lanravo music in only one of the concurrent activities does
     * not stop the music for all currently running activities.
     * @param baseActivity The calling activity
     */
    public void playLanravoBackgroundMusic(Context baseActivity) {
        if (newMusicRID == 0) {
            backgroundMusicResID = R.raw.music_lobby_loop_skz;
        }
        if (activityCounter == 0) {
            audioEngine.playLanravoBackgroundMusic(baseActivity, newMusicFileName, backgroundMusicResID);
        }
        activityCounter++;
    }

    /**
     * An update music method to tell the audio
     * controller to stop the Lanravo music on the currently running activity.
     * An activity counter exists in case multiple activities are running so
     * that stopping Lanravo music in only one of the concurrent activities does
     * not stop the music for all currently running activities.
     */
    public void stopLanravoBackgroundMusic() {
        if (activityCounter == 1) {
            audioEngine.stopLanravoBackgroundMusic();
        }
        activityCounter--;
    }

    /**
     * An update music method used to destroy the Lanravo
     * music player if there are no activities running. A new music player
     * will be created when the other update music method is called and a
     * music player does not exist.
     */
    public void destroyLanravoBackgroundMusic() {
        if (activityCounter == 0) {
            audioEngine.destroyLanravoBackgroundMusic();
        }
    }

    /**
     * Update the sfx sound with a new one.
     * @param sfxResID resource ID of the sound effect
     */
    public static void setSFXSound(int sfxResID) {
        LanravoAudioController.sfxResID = sfxResID;
    }

    public void playSFXSound(Context baseActivity) {
        audioEngine.playSFXSound(baseActivity, sfxResID);
    }

    protected float getLanravoMusicVolume() {
        float returnVal = prefs.getLanravoMusicVolume();
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java getLanravoMusicVolume with volume " + returnVal);
        return returnVal;
    }

    public void setLanravoMusicVolume(float volume) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java setLanravoMusicVolume with volume " + volume);
        prefs.setLanravoMusicVolume(volume);
    }

    public void updateLanravoMusicVolume(float newVolume) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java updateLanravoMusicVolume with volume " + newVolume);
        audioEngine.updateLanravoMusicVolume(newVolume);
        setLanravoMusicVolume(newVolume);
    }

    public void updateSFXVolume(float newVolume) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java updateSFXVolume with volume " + newVolume);
        audioEngine.updateSFXVolume(newVolume);
        setSFXVolume(newVolume);
    }

    protected float getSFXVolume() {
        float volume = prefs.getSFXVolume();
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java getSFXVolume with volume " + volume);
        return volume;
    }

    public void setSFXVolume(float volume) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudioController.java setSFXVolume with volume " + volume);
        prefs.setSFXVolume(volume);
    }
}
