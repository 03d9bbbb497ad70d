/*
 * Routes incoming deep-link intents and queued hosts to in-app screens, mostly by emitting React
 * device events or asking the home activity to navigate. An intent's data string, or a push
 * message's URL, is first checked against three patterns (tournament template, promo code, chat
 * room); anything else is reduced to its last parameter and switched on by mapWebLink. Links
 * arriving before the home screen reports itself mounted are parked in pendingDeepLinkIntent and
 * replayed later through processPendingDeepLinkIntent. A separate path sends friend-tournament
 * links to another game, falling back to a store page or web link when no app resolves them.
 */
package com.lanravo.util.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.push.PushMessage;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Holds the pending and current intent state, so every caller needs the same injected instance for
 * a parked link to be replayed.
 */
@Singleton
public class DeepLinkUtil {


    /**
     * Type names that getTypeAsString returns, also used to build the friend-tournament
     * destination label.
     */
    public static final String INVITE = "invite";
    public static final String JOIN = "join";
    public static final String MATCH_ID = "tournament_id";
    public static final String INVITED_USER_ID = "user_id";
    /**
     * Keys in the map handed to React, unlike the keys above, which name intent extras and web
     * query parameters.
     */
    public static final String MATCH_ID_REACT = "matchId";
    public static final String INVITED_USER_ID_REACT = "userId";
    /**
     * Friend-tournament type codes passed in as extras and mapped to text by getTypeAsString.
     */
    public static final int WRONG_GAME_DEEP_LINK_FT_INVITE = 0;
    public static final int WRONG_GAME_DEEP_LINK_FT_JOIN = 1;
    private static final String SKZ_DEEP_LINK_SKIP_FTUE = "skipFTUE";
    private static final String SKZ_DEEP_LINK_TROPHIES = "showTrophies";
    private static final String SKZ_DEEP_LINK_INVITE = "showInviteFriend";
    private static final String SKZ_DEEP_LINK_HOME = "showHome";
    private static final String SKZ_DEEP_LINK_STORE = "showStore";
    private static final String SKZ_DEEP_LINK_LEADERBOARDS = "showLeaderboards";
    private static final String SKZ_DEEP_LINK_FRIEND_TOURNAMENT = "showFriendTournament";
    private static final String SKZ_DEEP_LINK_MATCH_SELECT = "matchSelect";
    private static final String SKZ_DEEP_LINK_CHAT = "showChat";
    private static final String SKZ_DEEP_LINK_CHAT_FRIENDS = "showChatFriends";
    private static final String SKZ_DEEP_LINK_NEWS = "showNews";
    private static final String TYPE = "type";
    private static final String MATCH_CODE = "matchCode";
    /**
     * Matching uses find(), so these patterns may match anywhere in the data string.
     */
    private static final Pattern PROMO_CODE_PATTERN = Pattern.compile("\\?link=.*\\?code=");
    private static final Pattern CHAT_ROOM_PATTERN = Pattern.compile("\\?link=.*\\?roomName=");
    /**
     * The lazy groups need at least one character after both link= and templateId= before &text=
     * is found.
     */
    private static final Pattern TOURNAMENT_TEMPLATE_PATTERN = Pattern.compile("\\?link=.+?\\?templateId=.+?\\&text=.*");
    private static final String HIGHLIGHT_TOURNAMENT_FROM_DEEP_LINK = "HighlightTournamentFromDeepLink";
    /**
     * Set when a link arrives before the home screen is ready; cleared by mapWebLink and
     * launchIntent.
     */
    public Intent pendingDeepLinkIntent;
    /**
     * Never assigned here; it is read and cleared by the pending-host methods.
     */
    public String pendingDeepLinkHost;
    // flag to identify when home screen is ready
    private boolean isHomeScreenReady = false;
    /**
     * Intent currently being handled, cleared together with the pending one.
     */
    private Intent deepLinkIntent;
    @NonNull
    @Inject
    Context mContext;
    /**
     * get() is called at each use, so callers see the current activity and check it for null.
     */
    @Inject
    @Nullable
    Provider<HomeActivity> mHomeActivity;
    @NonNull
    @Inject
    PreferencesManager.LanravoManager mLanravoPreferences;
    @NonNull
    @Inject
    PreferencesManager.UserManager mUserPreferences;

    /**
     * Fields are filled by injection after construction, so none are usable inside the
     * constructor.
     */
    @Inject
    DeepLinkUtil() {
    }

    /**
     * The dispatch order matters: the first matching pattern wins, so a link carrying both
     * templateId and code is handled as a template.
     */
    public void processDeepLinkIntent(Intent deepLinkIntent) {
        this.deepLinkIntent = deepLinkIntent;
        String dataString = this.deepLinkIntent.getDataString();

        // A push message's deepLinkUrl replaces the intent data only when the parcel is actually
        // present.
        if (deepLinkIntent.getBooleanExtra("LANRAVO_LOCAL_NOTIFICATION", false)
                || deepLinkIntent.hasExtra("pushMessage")) {
            PushMessage pushMessage = deepLinkIntent.getParcelableExtra("pushMessage");
            if (pushMessage != null) {
                dataString = pushMessage.deepLinkUrl;
            }
        }

        String tag = this.getClass().getSimpleName();
        ContraUtils.log(tag, "d", "Deep link intent data: " + dataString);

        // The skip-FTUE flag is applied before the readiness gate so it takes effect even when the
        // link is parked; the replay later reaches mapWebLink again through the fallback branch.
        if (SKZ_DEEP_LINK_SKIP_FTUE.equals(parseParam(dataString))) {
            ContraUtils.log(tag, "d", "Deep link skip ftue check");
            mapWebLink(parseParam(dataString), deepLinkIntent);
        }

        // Parking stores the whole intent, so push extras and friend-tournament extras survive
        // until replay.
        if (!isHomeScreenReady) {
            ContraUtils.log(tag, "d", "Deep link home screen isn't ready");
            pendingDeepLinkIntent = deepLinkIntent;
            return;
        }

        // Open modals are closed first so the destination is not hidden behind them.
        HomeActivity.emitRCTDeviceEvent("closeOpenModals");

        if (TOURNAMENT_TEMPLATE_PATTERN.matcher(dataString).find()) {
            ContraUtils.log(tag, "d", "Deep link tournament template pattern");
            highlightTournamentWithDeepLink(dataString);
        } else if (PROMO_CODE_PATTERN.matcher(dataString).find()) {
            ContraUtils.log(tag, "d", "Deep link promo code pattern");
            HomeActivity.emitRCTDeviceEvent(parsePromoCodeData(dataString)[0],
                    parsePromoCodeData(dataString)[1]);
        } else if(CHAT_ROOM_PATTERN.matcher(dataString).find()) {
            ContraUtils.log(tag, "d", "Deep link chat room pattern");
            showChatMenuWithRoom(dataString);
        } else {
            ContraUtils.log(tag, "d", "Deep link other pattern");
            mapWebLink(parseParam(dataString), deepLinkIntent);
        }
    }

    private void showChatMenuWithRoom(String dataString) {
        // Takes everything after the last '=', e.g. "x/?link=chat?roomName=lobby" gives "lobby".
        String chatRoomName = dataString.substring(dataString.lastIndexOf("=") + 1);

        WritableMap params = new WritableNativeMap();
        params.putString("chatRoomName", chatRoomName);
        HomeActivity.emitRCTDeviceEvent("ShowChatMenu", params);
    }

    /**
     * Returns {eventName, value}; the caller emits the first as the event name carrying the
     * second.
     */
    private String[] parsePromoCodeData(String dataString) {
        String[] promoCodeData = new String[2];
        String deepLinkKey = "";
        String deepLinkValue;
        // The loop keeps the last match; for "h/?link=redeem/?code=ABC" the key is "redeem", but
        // without a "/" before "?code=" it stays empty.
        Matcher m = Pattern.compile(Pattern.quote("?link=") + "(.*?)" + Pattern.quote("/?code=")).matcher(dataString);
        while (m.find()) {
            deepLinkKey = m.group(1);
        }
        // "ABC" in the example above, taken after the last '='.
        deepLinkValue = dataString.substring(dataString.lastIndexOf("=") + 1);

        promoCodeData[0] = deepLinkKey;
        promoCodeData[1] = deepLinkValue;

        return promoCodeData;
    }

    /**
     * Fragments are cleared before parsing, so they stay cleared even when the template id later
     * fails to parse.
     */
    private void highlightTournamentWithDeepLink(String dataString) {
        HomeActivity context = mHomeActivity.get();
        if (context != null) {
            context.clearFragments();
        }

        String tournamentTemplateId = "";
        String tournamentText = "";

        // For "h/?link=t?templateId=42&text=Big%20Cup" the group is "42".
        Matcher m = Pattern.compile(Pattern.quote("?templateId=") + "(.*?)" + Pattern.quote("&text=")).matcher(dataString);
        while (m.find()) {
            tournamentTemplateId = m.group(1);
        }
        // Text after the last '=', so "Big%20Cup" decodes to "Big Cup"; text containing '=' keeps
        // only its final segment.
        tournamentText = dataString.substring(dataString.lastIndexOf("=") + 1);
        try {
            tournamentText = URLDecoder.decode(tournamentText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int templateId;
        try {
            // A non-numeric id ends the method without emitting any event.
            templateId = Integer.parseInt(tournamentTemplateId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        WritableMap deviceEventParams = new WritableNativeMap();
        deviceEventParams.putInt("id", templateId);
        deviceEventParams.putString("text", tournamentText);
        HomeActivity.emitRCTDeviceEvent(HIGHLIGHT_TOURNAMENT_FROM_DEEP_LINK, deviceEventParams);
    }

    /**
     * Replays the parked intent only when both conditions hold; otherwise it only logs, and the
     * intent stays parked.
     */
    public void processDeepLinkIntent() {
        String tag = this.getClass().getSimpleName();
        if (this.isHomeScreenReady && this.pendingDeepLinkIntent != null) {
            ContraUtils.log(tag, "d", "Process pending deep link, home screen is ready and we have an intent");
            this.processDeepLinkIntent(this.pendingDeepLinkIntent);
        } else {
            ContraUtils.log(tag, "d", "Process pending deep link, home screen ready: " + this.isHomeScreenReady);
            ContraUtils.log(tag, "d", "Process pending deep link, pending intent is null: " + (this.pendingDeepLinkIntent == null));
        }
    }

    @NonNull
    private static String parseParam(String dataString) {
        if (dataString.contains("=")) {
            return dataString.substring(dataString.lastIndexOf("=") + 1);
        }
        return dataString.substring(dataString.lastIndexOf("/") + 1);
    }

    /**
     * Any unrecognised parameter falls to the default branch and returns to home. The
     * friend-tournament branch needs the intent's extras, so hosts passed with a null intent stop
     * there.
     */
    private void mapWebLink(final String webParam, @Nullable final Intent deepLinkIntent) {
        ContraUtils.log(this.getClass().getSimpleName(), "d", "Deep link map web link with param: " + webParam);
        switch (webParam) {
            case SKZ_DEEP_LINK_SKIP_FTUE:
                mUserPreferences.setSeenFTUE(true);
                break;
            case SKZ_DEEP_LINK_TROPHIES:
                // Send deep link to react native.
                LanravoModule.sendShowTrophies(null);
                break;
            case SKZ_DEEP_LINK_HOME:
                this.launchIntent("Home");
                break;
            case SKZ_DEEP_LINK_INVITE:
                this.launchIntent("Friends");
                break;
            case SKZ_DEEP_LINK_NEWS:
                HomeActivity.emitRCTDeviceEvent("LaunchLanravoNews");
                break;
            case SKZ_DEEP_LINK_STORE:
                this.launchIntent("Store");
                break;
            case SKZ_DEEP_LINK_MATCH_SELECT:
                this.launchIntent("Play");
                break;
            case SKZ_DEEP_LINK_LEADERBOARDS:
                this.launchIntent("Leagues");
                break;
            case SKZ_DEEP_LINK_FRIEND_TOURNAMENT:
                // This early return leaves the pending and current intent fields set.
                if (deepLinkIntent == null) {
                    ContraUtils.log(this.getClass().getSimpleName(), "d", "Deep link friend tournament intent is null");
                    return;
                } else {
                    ContraUtils.log(this.getClass().getSimpleName(), "d", "Deep link friend tournament");
                    // A missing type gives -1, which getTypeAsString maps to "", producing the
                    // label "FT"; type 0 gives "FTinvite".
                    int type = deepLinkIntent.getIntExtra(TYPE, -1);
                    String userId = deepLinkIntent.hasExtra(INVITED_USER_ID) ? deepLinkIntent.getStringExtra(INVITED_USER_ID) : "";
                    String tournamentId = deepLinkIntent.hasExtra(MATCH_ID) ? deepLinkIntent.getStringExtra(MATCH_ID) : "";
                    String matchCode = deepLinkIntent.hasExtra(MATCH_CODE) ? deepLinkIntent.getStringExtra(MATCH_CODE) : "";

                    WritableMap params = new WritableNativeMap();
                    params.putString(DeepLinkUtil.INVITED_USER_ID_REACT, userId);
                    params.putString(DeepLinkUtil.MATCH_ID_REACT, tournamentId);
                    params.putString(MATCH_CODE, matchCode);
                    // Extras go as the static params; the first map is null.
                    this.launchIntent("FT" + DeepLinkUtil.getTypeAsString(type), null, params);
                }
                break;

            case SKZ_DEEP_LINK_CHAT:
                HomeActivity.emitRCTDeviceEvent("ShowChatMenu", new WritableNativeMap());
                break;
            case SKZ_DEEP_LINK_CHAT_FRIENDS:
                HomeActivity.emitRCTDeviceEvent("ShowChatFriends", new WritableNativeMap());
                break;
            default:
                // The default branch goes home only when an activity instance is currently
                // available.
                final HomeActivity context = mHomeActivity.get();
                if (context != null) {
                    context.gotoHome();
                }
                break;
        }

        // Clearing here stops a later processDeepLinkIntent() from replaying a link already
        // handled.
        this.pendingDeepLinkIntent = null;
        this.deepLinkIntent = null;
    }

    private void launchIntent(final String intentLabel) {
        launchIntent(intentLabel, null, null);
    }

    /**
     * When no usable home activity exists, the same call is reposted every 200 ms with no retry
     * limit, on the looper of the calling thread.
     */
    private void launchIntent(final String intentLabel, final ReadableMap params, final ReadableMap staticParams) {
        // popToHome is emitted before navigating so the target opens from the home root.
        if (HomeActivity.getHomeActivity() != null && !HomeActivity.getHomeActivity().isFinishing()) {
            HomeActivity.emitRCTDeviceEvent("popToHome");
            HomeActivity.getHomeActivity().gotoDestination(intentLabel, params, staticParams);
        } else {
            // Retry until the home activity is available
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchIntent(intentLabel, params, staticParams);
                }
            }, 200);
        }
        // Runs on every attempt, so the fields are already cleared while retries are still
        // pending.
        this.pendingDeepLinkIntent = null;
        this.deepLinkIntent = null;
    }

    /**
     * Gate read by processDeepLinkIntent; until it is set true every incoming link is parked.
     */
    public void setHomeScreenMounted(boolean isMounted) {
        this.isHomeScreenReady = isMounted;
    }

    /**
     * The delayed mode waits 1000 ms when ready or 3000 ms otherwise, chosen at scheduling time;
     * readiness is checked again at replay. It requires a live home activity for the progress
     * dialog.
     */
    public void processPendingDeepLinkIntent(boolean delayedProcess) {
        if (delayedProcess) {
            if (this.pendingDeepLinkIntent != null) {
                ProgressModalDialog.show(HomeActivity.getHomeActivity().getHomeFragmentManager());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
                        DeepLinkUtil.this.processDeepLinkIntent();
                    }
                }, this.isHomeScreenReady ? 1000 : 3000);
            }
        } else {
            this.processDeepLinkIntent();
        }
    }

    /**
     * True while a host set elsewhere is waiting to be mapped.
     */
    public boolean hasPendingDeepLinkHost() {
        return this.pendingDeepLinkHost != null;
    }

    /**
     * Hosts are mapped with a null intent and cleared afterwards, in either mode.
     */
    public void processPendingDeepLinkHost(boolean delayedProcess) {
        if (delayedProcess) {
            if (this.pendingDeepLinkHost != null) {
                ProgressModalDialog.show(HomeActivity.getHomeActivity().getHomeFragmentManager());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
                        // Rechecked because another call may have consumed the host during the
                        // delay.
                        if (DeepLinkUtil.this.pendingDeepLinkHost == null) return;
                        DeepLinkUtil.this.mapWebLink(DeepLinkUtil.this.pendingDeepLinkHost, null);
                        DeepLinkUtil.this.pendingDeepLinkHost = null;
                    }
                }, this.isHomeScreenReady ? 1000 : 3000);
            }
        } else {
            if (this.pendingDeepLinkHost == null) return;
            this.mapWebLink(this.pendingDeepLinkHost, null);
            this.pendingDeepLinkHost = null;
        }
    }

    /**
     * Tries the other game's own scheme first; only when nothing resolves it does it fall back to
     * a store or web link.
     */
    public void handleWrongGameDeepLink(String gameId, String tournamentId, String otherUserId, int type) {
        Intent intent = getDirectIntent(gameId, tournamentId, otherUserId, type);
        if (!isAppInstalled(intent)) {
            // The device manufacturer selects between a store product page for this package and
            // the web invite link.
            intent = Build.MANUFACTURER.equalsIgnoreCase("samsung") ?
                    getSamsungIntent() :
                    getWebIntent(tournamentId, otherUserId, type);
        }
        // mContext is injected and need not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Builds a link whose last parameter is showFriendTournament, with the extras that
     * mapWebLink's friend-tournament branch reads on the receiving side.
     */
    @NonNull
    public Intent getDirectIntent(String gameId, String tournamentId, String otherUserId, int type) {
        String deepLink = String.format(Locale.getDefault(), "lanravo.gamelinks.%s://lanravo.com/?link=%s",
                gameId, SKZ_DEEP_LINK_FRIEND_TOURNAMENT);
        return new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(deepLink))
                .putExtra(TYPE, type)
                .putExtra(INVITED_USER_ID, mUserPreferences.getUser().getId())
                .putExtra(MATCH_ID, tournamentId)
                .putExtra(MATCH_CODE, otherUserId);
    }

    /**
     * resolveActivity returns null when no installed activity handles the intent.
     */
    private boolean isAppInstalled(Intent intent) {
        return intent.resolveActivity(mContext.getPackageManager()) != null;
    }

    /**
     * Carries the same values as the direct intent as query parameters, with type as text, e.g.
     * type 1 becomes type=join.
     */
    @NonNull
    private Intent getWebIntent(String tournamentId, String otherUserId, int type) {

        String link = String.format(Locale.getDefault(), "http://dl.skillz.com/invite/%d?%s=%s&%s=%s&%s=%s&%s=%s",
                mLanravoPreferences.getGameId(),
                INVITED_USER_ID, mUserPreferences.getUser().getId(),
                MATCH_ID, tournamentId,
                MATCH_CODE, otherUserId,
                TYPE, getTypeAsString(type));
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /**
     * The product page is keyed by this app's package name, taken from the home activity's
     * application context.
     */
    @NonNull
    private Intent getSamsungIntent() {
        String link = "samsungapps://ProductDetail/" + mHomeActivity.get().getApplicationContext().getPackageName();
        Uri uri = Uri.parse(link);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Codes 0 and 1 give "invite" and "join"; any other value gives "".
     */
    @NonNull
    private static String getTypeAsString(int type) {
        switch (type) {
            case WRONG_GAME_DEEP_LINK_FT_INVITE:
                return INVITE;
            case WRONG_GAME_DEEP_LINK_FT_JOIN:
                return JOIN;
        }
        return "";
    }
}
