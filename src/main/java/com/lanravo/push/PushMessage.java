/*
 * Turns a push payload's string map into a parcelable notification model and maps its deep link
 * onto an in-app navigation target. parsePush fills the app icon, badge, title and text, then
 * takes the deep link's host as the action and matches it against the Type constants to pick a
 * Navigation constant. Instances cross Parcel boundaries through writeToParcel and CREATOR, which
 * must handle the nine fields in the same order.
 */
package com.lanravo.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Map;

public class PushMessage implements Parcelable {

    public String action;
    public String id;
    public int icon;
    public int badgeCount;
    public int smallIcon;
    public String title;
    public String message;
    public String navigation;
    /**
     * Starts as empty; parsePush replaces it only when the payload has a deepLinkUrl key, and
     * toString prints "None" if it is null.
     */
    public String deepLinkUrl = "";

    public static final String PUSH_MESSAGE = "PushMessage";
    private static final String MESSAGE = "message";
    private static final String TITLE = "title";

    private static final String DEEP_LINK_URL = "deepLinkUrl";

    public static final String BADGE = "badge";

    public static final String ACTION = "action";
    public static final String PLAYER_LEVEL = "PLAYER_LEVEL";


    public PushMessage(String action) {
        this.action = action;
    }

    /**
     * Returns a message whose id is always empty and whose action stays empty unless a deep link
     * supplies one. navigation stays null when there is no deep link or the action matches no Type
     * constant.
     */
    static PushMessage parsePush(Context context, Map<String, String> data) {
        PushMessage message = new PushMessage("");

        try {
            // If the package lookup fails, both icons keep the int default 0 and the exception is
            // only printed.
            message.smallIcon = message.icon = context.getPackageManager()
                    .getApplicationInfo(context.getApplicationContext().getPackageName(), 0)
                    .icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // -1 marks an absent badge. A present but non-numeric value makes Integer.parseInt throw
        // NumberFormatException out of parsePush.
        message.badgeCount = data.containsKey(BADGE)? Integer.parseInt(data.get(BADGE)): -1;

        message.title = data.get(TITLE);
        message.message = data.get(MESSAGE);

        message.id = "";

        if(data.keySet().contains(DEEP_LINK_URL)) {
            message.deepLinkUrl = data.get(DEEP_LINK_URL);

            // parse for the custom new "action" key
            Uri uri = Uri.parse(message.deepLinkUrl);
            message.action = uri.getHost();

            // handle the legacy "chat" push vs. the new "showChat" deep-link
            if(message.action == null && data.get(ACTION) != null && data.get(ACTION).equalsIgnoreCase("chat")) {
                message.action = Type.SHOW_CHAT;
            }
            // This guard is needed because a switch on a null String throws NullPointerException.
            if (message.action != null) {
                // A PLAYER_LEVEL action replaces the host, but only when the host was non-null. No
                // case below matches it, so navigation stays null.
                if (data.get(ACTION) != null && data.get(ACTION).equals(PLAYER_LEVEL)) {
                    message.action = PLAYER_LEVEL;
                }
                // A host that matches none of these cases leaves navigation null.
                switch (message.action) {
                    case Type.SHOW_LEADERBOARDS:
                        message.navigation = PushMessage.Navigation.LEADERBOARD;
                        break;
                    case Type.SHOW_TROPHIES:
                        message.navigation = PushMessage.Navigation.TROPHY;
                        break;
                    case Type.SHOW_INVITE_FRIENDS:
                        message.navigation = PushMessage.Navigation.INVITE;
                        break;
                    case Type.SHOW_CHAT:
                        message.navigation = PushMessage.Navigation.CHAT;
                        break;
                    case Type.SHOW_STORE:
                        message.navigation = PushMessage.Navigation.STORE;
                        break;
                    case Type.SHOW_MATCH:
                        message.navigation = PushMessage.Navigation.TOURNAMENT;
                        break;
                    case Type.GET_PROMO:
                        message.navigation = PushMessage.Navigation.PROMO;
                        break;
                    case Type.NEWS:
                        message.navigation = PushMessage.Navigation.NEWS;
                        break;
                }
            }
        }

        return message;
    }

    @Override
    public String toString() {
        // Only message and deepLinkUrl get the "None" substitution; other null fields print as
        // "null".
        String msgText = message == null ? "None" : message;
        String deepLink = deepLinkUrl != null ? deepLinkUrl : "None";
        return String.format(Locale.getDefault(), "PushMessage: action: %s[id: %s]: nav: %s\nContent: %s: %s | deepLinkUrl: %s | Badge: %d\n smallIcon: %d, icon: %d",
                action, id, navigation, title, msgText, deepLink, badgeCount, smallIcon, icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout. createFromParcel reads values back in exactly this
        // order, so adding or reordering a field needs the same change in both places.
        dest.writeString(action);
        dest.writeString(id);
        dest.writeInt(icon);
        dest.writeInt(badgeCount);
        dest.writeInt(smallIcon);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(navigation);
        dest.writeString(deepLinkUrl);
    }

    /**
     * These are the deep-link host values parsePush recognises. SHOW_CHAT is also assigned for the
     * legacy "chat" action.
     */
    public static class Type {
        static final String SHOW_MATCH = "matchSelect" ;
        static final String SHOW_TROPHIES = "showTrophies";
        static final String SHOW_LEADERBOARDS = "showLeaderboards";
        static final String GET_PROMO = "redeemPromoCode";
        static final String SHOW_STORE = "showStore";
        public static final String SHOW_CHAT = "showChat";
        static final String SHOW_INVITE_FRIENDS = "showInviteFriend";
        static final String NEWS = "showNews";
    }

    /**
     * These are the values stored in navigation, one for each Type constant that parsePush maps.
     */
    public static class Navigation {
        public static final String STORE = "store";
        public static final String CHAT = "chat";
        public static final String LEADERBOARD = "leaderboard";
        public static final String INVITE = "invite";
        public static final String TROPHY = "trophies";
        public static final String PROMO = "promo";
        public static final String TOURNAMENT = "tournament";
        public static final String NEWS = "news";
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            // The action is read first, through the constructor, because it was the first value
            // written.
            PushMessage pushMessage = new PushMessage(in.readString());
            pushMessage.id = in.readString();
            pushMessage.icon = in.readInt();
            pushMessage.badgeCount = in.readInt();
            pushMessage.smallIcon = in.readInt();
            pushMessage.title = in.readString();
            pushMessage.message = in.readString();
            pushMessage.navigation = in.readString();
            pushMessage.deepLinkUrl = in.readString();
            return pushMessage;
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
