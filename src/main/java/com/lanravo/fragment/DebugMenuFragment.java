/*
 * Shows a debug screen with a block of diagnostic text and buttons that change debug settings.
 * updateDebugText gathers app, user, network, device, bundle-source and tracking values and fills
 * three formatted string resources. It runs once when the view is built, again after push
 * registration, and again on the UI thread once the IP fetch callback fires, after a single ping
 * when the React module exists. The buttons close the screen, register push, toggle two logging
 * flags, start OTA and theme downloads behind a ten-second modal, and step the sync analytics
 * status, showing a toast for each.
 */
package com.lanravo.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.UiThreadUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactNativeControllerImpl;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.Fingerprint;
import com.lanravo.util.GameSetting;

import java.util.Locale;

public class DebugMenuFragment extends BaseLanravoFragment {

    /**
     * Computed once at class load and shown as Yes or No in the debug text.
     */
    static final boolean is64bit = check64Bit();

    /**
     * API 26 and later ask the process directly; older devices check whether CPU_ABI contains
     * "64". Any exception is logged and reported as false.
     */
    private static boolean check64Bit() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Process.is64Bit();
            } else {
                return Build.CPU_ABI.contains("64");
            }
        } catch (Exception e) {
            ContraUtils.log(DebugMenuFragment.class.getSimpleName(), "d", "caught exception while checking for 64 bit");
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_debug_menu, container, false);

        // When the React module exists, the text is refreshed after one ping completes so the ping
        // values are current; otherwise it is refreshed right away.
        ContraUtils.fetchIP(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (LanravoModule.getInstance() != null) {
                    LanravoModule.getInstance().pingTSOnceWithCallback((os) -> {
                        UiThreadUtil.runOnUiThread(() -> updateDebugText(view));
                    });
                } else {
                    UiThreadUtil.runOnUiThread(() -> updateDebugText(view));
                }
                return true;
            }
        });

        // First fill uses values available now; the fetch callback above refreshes them later.
        updateDebugText(view);
        byIdWithClick(view, R.id.debug_menu_ok, v -> {
            getActivity().onBackPressed();
        });
        byIdWithClick(view, R.id.debug_menu_register, v -> {
            LanravoPreferences.instance(getActivity()).setPushEnabled(true);
            PushRegistrationService.register(getActivity().getApplicationContext());
            Toast.makeText(getActivity(), "Registered Push", Toast.LENGTH_SHORT).show();
            // Refreshes so the screen shows the state after registration.
            updateDebugText(getView());
        });
        byIdWithClick(view, R.id.debug_menu_toggle_logging, v -> {
            LanravoPreferences preferences = LanravoPreferences.instance();
            preferences.toggleLoggingStatus();
            String toastMessage = preferences.getLoggingStatus() ? "Logging enabled" : "Logging disabled";
            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
        });
        byIdWithClick(view, R.id.debug_menu_toggle_yojimbo_logging, v -> {
            LanravoPreferences preferences = LanravoPreferences.instance();
            preferences.toggleYojimboLoggingStatus();
            String toastMessage = preferences.getYojimboLoggingStatus() ? "Yojimbo Logging enabled" : "Yojimbo Logging disabled";
            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
        });
        byIdWithClick(view, R.id.debug_menu_force_update, v -> {
            // Both downloads start with a null progress argument; nothing here watches their
            // completion.
            LanravoApplicationDelegate.getReactController().updateThemeWithProgress(null);
            LanravoApplicationDelegate.getReactController().updateOtaPackageWithProgress(null);

            // Show download progress modal
            if(getActivity() != null) {

                ProgressModalDialog.show("Loading...", getActivity().getSupportFragmentManager());

                // After 10s, dismiss the modal and show a toast
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time this runs, so the modal and
                        // toast are skipped.
                        if (getActivity() == null) {
                            return;
                        }
                        ProgressModalDialog.dismiss(getActivity().getSupportFragmentManager());
                        Toast.makeText(getActivity(), "Download Should Be Finished", Toast.LENGTH_LONG).show();
                    }
                }, 10000);

                Toast.makeText(getActivity(), "Download Started (approx. 10s)", Toast.LENGTH_LONG).show();
            }

        });
        byIdWithClick(view, R.id.debug_menu_toggle_analytics, v -> {
            LanravoPreferences preferences = LanravoPreferences.instance();
            // The status is stepped first and then read back; any value outside the listed
            // constants shows "Error".
            preferences.toggleSyncAnalyticsStatus();
            String toastMessage = "";

            switch (preferences.getSyncAnalyticsStatus()) {
                case LanravoPreferences.SYNC_ANALYTICS_STATUS_ALL:
                    toastMessage =  "All Sync Analytics Enabled";
                    break;
                case LanravoPreferences.SYNC_ANALYTICS_STATUS_NONE:
                    toastMessage = "Sync Analytics Disabled";
                    break;
                case LanravoPreferences.SYNC_ANALYTICS_STATUS_CLIENT_API:
                    toastMessage =  "Sync Client API Analytics Enabled";
                    break;
                case LanravoPreferences.SYNC_ANALYTICS_STATUS_INTERNAL:
                    toastMessage =  "Sync Internal Analytics Enabled";
                    break;
                case LanravoPreferences.SYNC_ANALYTICS_STATUS_JNI_BRIDGE:
                    toastMessage =  "Sync JNI Bridge Analytics Enabled";
                    break;
                default:
                    toastMessage =  "Error";
            }

            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
        });

        return view;
    }

    private void updateDebugText(View view) {
        // Async callbacks can call this after detach, so it returns early without an activity.
        if (getActivity() == null) {
            return;
        }
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(getActivity().getApplicationContext());
        LanravoPreferences prefs = LanravoPreferences.instance(getActivity().getApplicationContext());
        DeviceUtils deviceUtils = LanravoApplicationDelegate.getDeviceUtils();
        LanravoReactNativeController reactController = LanravoApplicationDelegate.getReactController();
        String otaUrl = prefs.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        String themeUrl = prefs.getSetting(GameSetting.CUSTOM_THEME_URL);
        String otaUrlWithSource = formatWithSource(reactController, otaUrl, false);
        String themeUrlWithSource = formatWithSource(reactController, themeUrl, true);
        String packageName = getActivity().getApplicationContext().getPackageName();
        TextView debugText = byId(view, R.id.debug_menu_text);
        User user = userPrefs.getUser();
        String username = "";
        String userId = "";
        if (user != null) {
            username = user.getUsername();
            userId = user.getId();
        }

        String isUnity = prefs.isUnity() ? "true" : "false";

        String deviceFingerprint = Fingerprint.fingerprint(view.getContext());
        String mostRecentIp = userPrefs.getMostRecentIp();
        String recentPingDate = userPrefs.getMostRecentIpTimeStamp();
        // Ping values are cast to int, so any fractional part is dropped before display.
        String recentPing = Integer.toString((int)NetworkConnectivityManager.getRecentPing());
        String avgPing = Integer.toString((int)NetworkConnectivityManager.getAveragePing());

        String jsBase = prefs.getOtaConfigBundleUrl();
        String imageProxy = prefs.getSourceImageUrl();

        // Marks which source is active: the OTA config bundle URL when OTA bundle loading is
        // enabled, otherwise the OTA base package URL.
        if (prefs.isOtaLoadBundleEnabled()) {
            jsBase += " (ACTIVE)";
        } else {
            otaUrlWithSource += " (ACTIVE)";
        }

        // Only the last six characters are shown, prefixed with "...", so the fingerprint must be
        // at least six characters long.
        deviceFingerprint = "..." + deviceFingerprint.substring(deviceFingerprint.length() - 6);
        // Stays "(NONE)" when the lookup below throws.
        String firebaseToken = "(NONE)";

        //check to see if Firebase is integrated and if it is read its token
        try {
            // Class.forName throws when the class is absent, and the catch below logs that. The
            // token itself is logged only as null or redacted.
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
            ContraUtils.log("Firebase token: ", "d", firebaseToken == null ? "null" : "(redacted)");
        } catch (Exception ignored) {
            ContraUtils.log(getClass().getSimpleName(), "d", "No Firebase integrated");
        }

        // The three formatted resources are joined in order, so each argument list must match its
        // resource's placeholders in count and order.
        debugText.setText(String.format("%s%s%s",
                getString(R.string.skz_debug_menu_message_1,
                        "23.2.1.756",
                        reactController.getOTAVersion(),
                        prefs.getApplicationVersion(),
                        packageName,
                        "Release",
                        prefs.getEnvironmentName(),
                        prefs.getGameId(),
                        isUnity,
                        username,
                        userId,
                        firebaseToken,
                        deviceFingerprint,
                        mostRecentIp,
                        recentPingDate,
                        recentPing,
                        avgPing,
                        Build.MANUFACTURER),
                getString(R.string.skz_debug_menu_message_2,
                        Build.MODEL,
                        Build.VERSION.RELEASE,
                        is64bit?"Yes":"No",
                        deviceUtils.getDeviceId(),
                        otaUrlWithSource,
                        themeUrlWithSource,
                        jsBase,
                        imageProxy),
                getString(R.string.skz_debug_menu_message_3,
                        TrackManager.getIsKochavaInitialized(),
                        TrackManager.getKochavaID(),
                        TrackManager.getEventsAttempted(),
                        TrackManager.getSkippedEvents(),
                        TrackManager.getIdentityLinksMade(),
                        TrackManager.getSkippedLinks(),
                        TrackManager.getLastLinkedId())));
    }

    /**
     * Picks the theme source or the JS bundle source; a null or empty URL returns only the source,
     * otherwise "url (source)", so url x with source S gives "x (S)".
     */
    @NonNull
    private String formatWithSource(@NonNull LanravoReactNativeController reactController, String url, boolean isThemeUrl) {
        LanravoReactNativeControllerImpl.Source source = (isThemeUrl) ? reactController.getThemeSource() : reactController.getJsBundleSource();

        if (url == null || url.equals("")) {
            return source.toString();
        }

        return String.format(Locale.getDefault(), "%s (%s)", url, source.toString());
    }
}
