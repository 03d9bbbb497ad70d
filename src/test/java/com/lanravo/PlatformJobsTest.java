package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.android.shellgame.example.ExampleGameActivity;
import com.lanravo.react.LanravoReactNativeControllerImpl.Source;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.testing.Host;
import com.lanravo.tracking.CognitoTrackManagerImpl;
import com.lanravo.util.music.LanravoAudio;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Play from the game, then the screens the SDK opens until the home screen (FTUE on the first launch). */
    private HomeActivity home() {
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = host.start(ExampleGameActivity.class, new Intent());
        Host.click(screen, "Play");
        while (!(screen instanceof HomeActivity)) {
            screen = host.follow();
        }
        return (HomeActivity) screen;
    }

    private String served(String path) throws Exception {
        try (InputStream in = new URL(host.server.getUrl() + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    // J12: the launch downloads the theme, the JS bundle and the image list, verifies and stores them, then reads them
    @Test
    public void otaUpdateStoresTheServedFilesAndReadsThem() throws Exception {
        host.server.setSetting("ota.load.theme", "true");
        host.server.setSetting("ota.load.bundle", "true");
        host.server.setSetting("ota.load.images", "true");
        host.server.setOtaRequiredOnOpen(true);
        home();
        File ota = new File(host.app.getNoBackupFilesDir(), "ota");
        assertEquals(served("/ota/theme.json"), read(new File(ota, "theme.json-23.2.1.756")));
        assertEquals(served("/ota/index.android.bundle"), read(new File(ota, "index.android.bundle-23.2.1.756")));
        assertEquals(served("/ota/image-prefetch-list.json"), read(new File(ota, "image-prefetch-list.json-23.2.1.756")));
        assertEquals(served("/ota/theme.json"), LanravoApplicationDelegate.getReactController().getThemeJsonString());
        assertEquals(Source.OTA, LanravoApplicationDelegate.getReactController().getThemeSource());
        assertEquals(Source.OTA, LanravoApplicationDelegate.getReactController().getJsBundleSource());
    }

    private static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // J17: native screens and the React style module read the theme: the packaged one, then the OTA one
    @Test
    public void screensAndStyleModuleReadTheTheme() throws Exception {
        HomeActivity home = home();
        assertEquals(Color.parseColor("#FFFFFF"), ThemeStyleManager.getTextColorPrimary());
        assertEquals(Source.RAW, LanravoApplicationDelegate.getReactController().getThemeSource());

        host.server.setSetting("ota.load.theme", "true");
        LanravoApplicationDelegate.getReactController().updateThemeWithProgress(null);
        host.waitFor(() -> LanravoApplicationDelegate.getReactController().getThemeSource() == Source.OTA
                | LanravoApplicationDelegate.getReactController().getThemeJsonString().isEmpty());
        ReactStyleManagerModule.refreshStyles();
        JsonObject theme = new JsonParser().parse(served("/ota/theme.json")).getAsJsonObject();
        String primary = theme.getAsJsonObject("sheetStyles").getAsJsonObject("textColorPrimary").get("color").getAsString();
        assertEquals(Color.parseColor(primary), ThemeStyleManager.getTextColorPrimary());
        String constants = (String) Host.react(home).getNativeModule(ReactStyleManagerModule.class).getConstants().get("ThemeJSON");
        assertEquals(theme, new JsonParser().parse(constants));
    }

    // J9: the game's and the React methods' volumes persist for the user; the win sound plays
    @Test
    public void audioVolumesPersistAndTheWinSoundPlays() {
        HomeActivity home = home();
        LanravoAudio.setLanravoMusicVolume(0.25f);
        LanravoAudio.setSFXVolume(0.5f);
        assertEquals(0.25f, LanravoUserPreferences.instance(home).getLanravoMusicVolume(), 0);
        assertEquals(0.5f, LanravoAudio.getSFXVolume(), 0);
        LanravoModule module = Host.react(home).getNativeModule(LanravoModule.class);
        module.updateLanravoMusicVolume(0.75f);
        module.updateSFXVolume(0.125f);
        assertEquals(0.75f, LanravoAudio.getLanravoMusicVolume(), 0);
        assertEquals(0.125f, LanravoUserPreferences.instance(home).getSFXVolume(), 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        module.playWinSound();
        assertEquals(R.raw.sound_win_skz, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(0.125f, players.get(0).getLeftVolume(), 0);
    }

    // J18: the SDK's track events reach the Cognito track manager as they happen
    @Test
    public void trackEventsReachTheCognitoTrackManager() {
        home();
        List<String> names = new ArrayList<>();
        for (CognitoTrackManagerImpl.TrackedEvent event
                : ((CognitoTrackManagerImpl) LanravoApplicationDelegate.getCognitoTrackManager()).getTrackedEvents()) {
            names.add(event.name);
        }
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("OTA_START", "OTA_COMPLETE", "_session.start")));
    }
}
