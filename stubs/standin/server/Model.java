// Stand-in for the Lanravo game server (not available here): the records it keeps in memory.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Server records. Non-transient fields are what the API sends (lower_case_with_underscores). */
final class Model {

    private Model() { }

    static class TicketzInfo {
        long balance;
        double multiplier;
        double nextMultiplier;
        long progress;
        long goal;
    }

    static class User {
        long id;
        String username;
        boolean canUpdateUsername = true;
        String avatarUrl;
        String flagUrl;
        String email;
        double cashBalance;
        double bonusBalance;
        long zBalance;
        int unreadSupportMessageCount;
        boolean emailVerified;
        boolean showSupportMessages;
        TicketzInfo ticketz;

        transient String password;
        transient String gameId;
        transient boolean archived;
        transient Boolean emailOptIn;
        transient long createdAt;
        transient int checkins;
        transient long lastCheckin;
        transient int notificationCount;
        transient long ticketzBalance;
        transient long ticketzLifetime;
        transient String activeShoutout;
        transient Set<String> ownedShoutouts = new HashSet<>();
        transient Set<String> claimedTrophies = new HashSet<>();
        transient Set<String> claimedPromos = new HashSet<>();
        transient Set<Long> friends = new HashSet<>();
        transient List<Transaction> transactions = new ArrayList<>();
        transient List<Ticket> tickets = new ArrayList<>();
        transient Map<String, JsonObject> pushTokens = new LinkedHashMap<>();
    }

    static class Player {
        String id;
        long userId;
        String name;
        String avatarUrl;
        String flagUrl;
        Double score;
        double bestScore;
        int position;
        double cashPrize;
        long zPrize;
        long ticketzPrize;
        String shoutout;
        String state;
        String entryId;
        String replayUrl;
        String outcome;
        String thumbnailUrl;

        transient String abortState;
        transient Double progressScore;
    }

    static class Match {
        String id;
        String name;
        long tournamentId;
        String startedAt;
        String finishedAt;
        String category;
        String type;
        boolean canChallengeRematch;
        boolean isRematch;
        String previousMatchId;
        int numPlayers;
        List<Player> players = new ArrayList<>();
        long randomNumberSeed;
        long[] randomNumberSeeds;
        boolean recordReplay;
        String randomNumberStrategy = "MERSENNE";
        JsonArray rules;
        String matchmakerMatchId;
        String matchCode;
        String connectToken;
        boolean isSynchronous;

        transient Long invitedUserId;
        transient long createdAt;
    }

    static class Transaction {
        String id;
        String type;
        String createdAt;
        long userId;
        String gameId;
        String matchId;
        String promoCode;
        String prizeId;
        double amount;
        double cashAmount;
        double bonusCashAmount;
        double cashBalance;
        long zAmount;
        long zBalance;
        long ticketzAmount;
        long ticketzBalance;
        String state = "COMPLETE";
    }

    static class Ticket {
        String id;
        String createdAt;
        String lastUpdated;
        String subject;
        String message;
        boolean hasUnreadComments;
        boolean hasUserComments;
        String matchId;
        long reportedUserId;
        String reportedChatMessageId;

        transient List<Map<String, Object>> comments = new ArrayList<>();
    }

    static class Session {
        final long userId;
        final String refreshToken;
        final long expiresAt;

        Session(long userId, String refreshToken, long expiresAt) {
            this.userId = userId;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
