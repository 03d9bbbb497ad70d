/*
 * Receives Firebase Cloud Messaging data messages and token refreshes. A message is handled only
 * while a user is stored and push is enabled. Messages whose sender starts with "lanravo" are
 * checked against the stored game id, parsed into a PushMessage, given a fallback title and icon,
 * and then queued for display. Every other message is rebroadcast inside the app. New tokens are
 * handed to PushRegistrationService.
 */
package com.lanravo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanravo.Lanravo;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import java.util.Map;

/**
 * This class is responsible for listening to push messages delivered through the Firebase Cloud Messaging Service.
 * Once a message is received, this service determines the correct routing of the message
 * via {@link PushRoutingService}
 */
public class PushListenerService extends FirebaseMessagingService {

    public static final String TAG = "PUSH_LISTENER_SERVICE";
    public static final String SENDER = "sender";
    public static final String LANRAVO = "lanravo";
    public static final String GAME_ID = "gameId";

    private static final String PUSH_ACTION = "com.lanravo.sdk.PUSH_MESSAGE";

    public PushListenerService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage message){
        // Messages that arrive with no stored user or with push disabled are dropped without
        // logging.
        if(LanravoUserPreferences.instance(this).getUser() != null && LanravoPreferences.instance(this).isPushEnabled()) {
            handleMessageReceived(message.getFrom(), message.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        ContraUtils.log(getClass().getSimpleName(), "i", "Token refreshed...");

        PushRegistrationService.register(this, token);

    }

    private void handleMessageReceived(String from, Map<String, String> data) {

        ContraUtils.log(getClass().getSimpleName(), "d", String.format("Message from :%s", from));

        String sender = data.get(SENDER);
        // A missing sender goes to broadcast; for example, "lanravo-match" is handled here and
        // "other" is rebroadcast.
        if (sender != null && sender.startsWith(LANRAVO)) {
            contraLog(data);
            handleLanravoPush(this, data);

        } else {
            broadcast(data);
        }
    }

    private void broadcast(Map<String, String> data) {
        Intent intent = new Intent(PUSH_ACTION);
        // Setting the package limits delivery to receivers in this app; each data entry becomes a
        // String extra under the same key.
        intent.setPackage(getPackageName());
        for(String key: data.keySet()){
            intent.putExtra(key, data.get(key));
        }
        sendBroadcast(intent);
    }

    private void contraLog(Map<String, String> data) {
        for(String key: data.keySet()){
            ContraUtils.log(getClass().getSimpleName(), "d", String.format("%s: %s", key, data.get(key)));
        }
    }

    /**
     * The steps run in order: the game id check gates parsing, and the title and icon defaults are
     * filled before the null-title check, so only a message that still lacks a title after
     * defaulting is dropped.
     */
    public static void handleLanravoPush(Context context, Map<String, String> data) {
        if (context == null || data == null) {
            return;
        }

        if (getGameId(context, data) == null) {
            return;
        }

        PushMessage message = PushMessage.parsePush(context, data);
        handlePushTitle(context, message);
        handlePushIcon(context, message);

        // Ignore message if application fails to handle push
        if(message.title == null) {
            return;
        }

        startPushRouting(context, message);
    }

    private static String getGameId(@NonNull Context context, @NonNull Map<String, String> data) {
        LanravoPreferences preferences = LanravoPreferences.instance(context);
        String gameId = "";

        try {
            gameId = data.get(GAME_ID);
            // A missing gameId and one that differs from the stored value both throw here. The
            // catch below turns them, and any failure reading preferences, into a logged warning
            // and a null result.
            if (gameId == null || !gameId.equals(preferences.getGameId())) {
                throw new IllegalStateException("Wrong gameId: " + gameId);
            }
        } catch (Exception e) {
            ContraUtils.log("PushListenerService", "w", String.format("Push received for wrong game: %s != %s", gameId, preferences.getGameId()));
            gameId = null;
        }
        return gameId;
    }

    private static void handlePushTitle(Context context, PushMessage message) {
        // Only a push with an empty title and a message gets the app label. With no message the
        // title is left unchanged, so a null title makes handleLanravoPush drop the push.
        if(message.title == null || message.title.length() == 0) {
            if(message.message != null) {

                ContraUtils.log("PushListenerService", "d", "No title found, using app name");

                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
                } catch(PackageManager.NameNotFoundException e) {
                }
                // If the package lookup fails, the title becomes an empty string rather than null,
                // so the push is still routed.
                message.title = (String)(applicationInfo != null ? pm.getApplicationLabel(applicationInfo): "");
            } else {
                ContraUtils.log("PushListenerService", "w", String.format("No notification title or message, ignoring this push: %s", message));
                return;
            }
        }
    }

    private static void handlePushIcon(Context context, PushMessage message) {
        // An icon of 0 means none was set; both the large and small icons then fall back to the
        // application icon.
        if(message.icon == 0) {
            message.icon = context.getApplicationInfo().icon;
            message.smallIcon = context.getApplicationInfo().icon;
        }
    }

    private static void startPushRouting(Context context, PushMessage message) {
        if (message == null) {
            return;
        }

        ContraUtils.log(TAG, "d", "startPushRouting: handling Lanravo Push: " + message.toString());

        Intent pushRoutingService = new Intent(context, PushRoutingService.class);
        pushRoutingService.putExtra(PushRoutingService.EXTRA_PUSH_MSG, message);
        enqueueWork(context, pushRoutingService);
    }

    private static void enqueueWork(Context context, Intent work) {
        // While a match is in progress, the message is dropped here before any service starts.
        if (Lanravo.isMatchInProgress()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(work);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PushRoutingService.LIFECYCLE_MONITOR.isHomeActive()) {
            PushJobIntentService.enqueueWork(context, work);
        } else {
            // Otherwise PushRoutingService runs as a foreground service. On its display paths,
            // systemNotificationWithChannelId calls startForeground when home is not active, which
            // meets that requirement.
            ContextCompat.startForegroundService(context, work);
        }
    }
}
