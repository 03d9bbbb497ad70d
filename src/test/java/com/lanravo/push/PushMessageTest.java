/*
 * Checks how PushMessage.parsePush turns a push payload map into an action, a navigation target
 * and a badge count. A deep link's host chooses the navigation, and a separate action field can
 * still pick chat or override the action. A payload with none of these keeps the defaults.
 */
package com.lanravo.push;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Builds the payload from alternating key, value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException at keyValues[i + 1], and a repeated key keeps its last value.
     */
    private static PushMessage parse(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return PushMessage.parsePush(RuntimeEnvironment.getApplication(), data);
    }

    @Test
    public void deepLinkHostPicksTheNavigation() {
        // The link's host is the Type constant itself, so the parsed action equals that constant.
        // The badge string "3" comes back as the int 3.
        PushMessage message = parse("title", "Trophy", "message", "You won", "badge", "3",
                "deepLinkUrl", "lanravo://" + PushMessage.Type.SHOW_TROPHIES);
        assertEquals(PushMessage.Type.SHOW_TROPHIES, message.action);
        assertEquals(PushMessage.Navigation.TROPHY, message.navigation);
        assertEquals(3, message.badgeCount);
        assertEquals("You won", message.message);
    }

    @Test
    public void legacyChatActionAndPlayerLevelOverride() {
        // With an empty deep link, the action field alone decides the navigation.
        assertEquals(PushMessage.Navigation.CHAT, parse("deepLinkUrl", "", "action", "chat").navigation);
        assertEquals(PushMessage.PLAYER_LEVEL,
                parse("deepLinkUrl", "lanravo://news", "action", PushMessage.PLAYER_LEVEL).action);
    }

    @Test
    public void noDeepLinkLeavesNoNavigation() {
        // With no deep link, action or badge, the parse gives an empty action, no navigation and
        // -1 as the badge count.
        PushMessage message = parse("message", "hi");
        assertEquals("", message.action);
        assertEquals(null, message.navigation);
        assertEquals(-1, message.badgeCount);
    }
}
