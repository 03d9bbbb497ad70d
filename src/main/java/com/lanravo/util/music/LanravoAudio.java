package com.lanravo.util.music;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanravo.util.ContraUtils;

import javax.inject.Inject;

/**
 * Class used for managing volume and background music.
 */
@SuppressWarnings("unused")
public class LanravoAudio {

    @Inject
    @NonNull
    Context mContext;

    /**
     * Get the current volume level for the Lanravo SDK music.
     * @return The volume level between 0f and 1f
     */
    public static float getLanravoMusicVolume() {
        float returnVal = createLanravoAudio().getLanravoMusicVolumeWithContext();
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java getLanravoMusicVolume with volume " + returnVal);
        return returnVal;
    }

    private float getLanravoMusicVolumeWithContext() {
        try {
            return LanravoAudioController.getInstance(mContext).getLanravoMusicVolume();
        } catch (NullPointerException e) {
            ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java attempt to call getLanravoMusicVolumeWithContext outside of Lanravo lifecycle");
            return 0.5f;
        } catch (Throwable e) {
            return 0.5f;
        }
    }

    /**
     * Will set the volume level for the Lanravo SDK music.
     * Only takes effect while the Lanravo SDK is initialized.
     * @param volume The volume level between 0f and 1f
     */
    public static void setLanravoMusicVolume(float volume) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java setLanravoMusicVolume with volume " + volume);
        createLanravoAudio().setLanravoMusicVolumeWithContext(volume);
    }

    private void setLanravoMusicVolumeWithContext(float volume) {
        try {
            LanravoAudioController.getInstance(mContext).setLanravoMusicVolume(volume);
        } catch (NullPointerException e) {
            ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java attempt to call setLanravoMusicVolumeWithContext outside of Lanravo lifecycle");
        }
    }

    /**
     * Get the current volume level for the Lanravo SDK audio.
     * @return The volume level between 0f and 1f
     */
    public static float getSFXVolume() {
        float returnVal = createLanravoAudio().getSFXVolumeWithContext();
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java getSFXVolume with volume " + returnVal);
        return returnVal;
    }

    private float getSFXVolumeWithContext() {
        try {
            return LanravoAudioController.getInstance(mContext).getSFXVolume();
        } catch (NullPointerException e) {
            ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java attempt to call getSFXVolumeWithContext outside of Lanravo lifecycle");
            return 0.5f;
        } catch (Throwable e) {
            return 0.5f;
        }
    }

    /**
     * Will set the volume level for the Lanravo SDK audio.
     * Only takes effect while the Lanravo SDK is initialized.
     * @param volume The volume level between 0f and 1f
     */
    public static void setSFXVolume(float volume) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java setSFXVolume with volume " + volume);
        createLanravoAudio().setSFXVolumeWithContext(volume);
    }

    private void setSFXVolumeWithContext(float volume) {
        try {
            LanravoAudioController.getInstance(mContext).setSFXVolume(volume);
        } catch (NullPointerException e) {
            ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java attempt to call setSFXVolumeWithContext outside of Lanravo lifecycle");
        }
    }

    /**
     * Sets the background music to a file of your choice for all activities.
     * Pass in a String containing the name of the assets file you want to be used.
     * @param newMusicFileName name of audio asset file
     */
    public static void setLanravoBackgroundMusic(String newMusicFileName) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java setLanravoBackgroundMusic with name: " + newMusicFileName);
        LanravoAudioController.setLanravoBackgroundMusic(newMusicFileName);
    }

    /**
     * Sets the background music to a file of your choice for all activities.
     * Pass in the ID of your file from res/raw.
     * Example ID: R.raw.file_name_without_ext
     * @param newMusicRID resource ID of the audio file
     */
    public static void setLanravoBackgroundMusic(int newMusicRID) {
        ContraUtils.log("LanravoAudio", "d", "LanravoAudio.java setLanravoBackgroundMusic with resource ID: " + newMusicRID);
        LanravoAudioController.setLanravoBackgroundMusic(newMusicRID);
    }

    private static LanravoAudio createLanravoAudio() {
        return new LanravoAudio();
    }
}
