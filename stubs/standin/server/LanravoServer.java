// Stand-in for the Lanravo game server (REST API + OAuth), which is not available here: in-memory state only.
package standin.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.server.Model.Match;
import standin.server.Model.Player;
import standin.server.Model.Session;
import standin.server.Model.Ticket;
import standin.server.Model.TicketzInfo;
import standin.server.Model.Transaction;
import standin.server.Model.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.server.Model.map;

public class LanravoServer {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping().create();
    private static final int TOKEN_LIFETIME_SECONDS = 3600;
    private static final String JSON = "application/json; charset=utf-8";

    /** Trophy catalogue: id, name, description, metric, goal, prize type, prize amount. */
    private static final String[][] TROPHIES = {
            {"1", "First Match", "Finish your first match", "games", "1", "Z", "5"},
            {"2", "First Win", "Win a head-to-head match", "wins", "1", "ticketz", "10"},
            {"3", "Regular", "Finish 10 matches", "games", "10", "Z", "50"}};
    /** Shoutout catalogue: id, text, price in Z. */
    private static final String[][] SHOUTOUTS = {
            {"1", "Good game!", "0"}, {"2", "Too easy!", "25"}, {"3", "Rematch?", "50"}};
    /** Ticketz tiers: id, name, multiplier, lifetime ticketz needed. */
    private static final String[][] TIERS = {
            {"1", "Bronze", "1.0", "0"}, {"2", "Silver", "1.25", "100"}, {"3", "Gold", "1.5", "500"}};
    /** Promo catalogue: code, type, z amount, bonus cash amount. */
    private static final String[][] PROMOS = {{"WELCOME25", "Z", "25", "0"}, {"BONUS5", "CASH", "0", "5"}};
    private static final String[] TICKET_SUBJECTS = {"Account", "Payments", "Report a Player", "Report a Crash", "Other"};
    private static final String[] GDPR_SUBJECTS = {"Export My Data", "Delete My Data"};
    private static final int FRIEND_INVITE_Z = 10;
    private static final int NEW_USER_Z = 100;

    private final int mPort;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private final List<Route> mRoutes = new ArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();
    private long mNextId = 1000;

    private final Map<Long, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, Long> mRefreshTokens = new HashMap<>();
    private final Map<String, Match> mMatches = new LinkedHashMap<>();
    private final Map<String, JsonElement> mIdempotent = new HashMap<>();
    private final Map<String, Long> mEmailTokens = new HashMap<>();
    private final Map<String, Long> mResetTokens = new HashMap<>();
    private final Map<String, byte[]> mAvatars = new HashMap<>();
    private final Map<String, Integer> mPromoUses = new HashMap<>();
    private final List<String> mSentEmails = new ArrayList<>();
    private final Map<String, String> mSettings = new LinkedHashMap<>();
    private final Map<String, JsonObject> mTournaments = new LinkedHashMap<>();
    private String mDisabledMessage;
    private String mFailNextPath;
    private boolean mOutOfDatePrompt = true;
    private int mLocationMaxAgeSeconds = -1;
    private boolean mCashPlayAllowed = true;
    private int mFailScoreReports;
    private java.net.ServerSocket mSyncServer;
    private User mSyncOpponent;
    private boolean mOtaRequiredOnOpen;
    private byte[] mJsBundle;
    private final Map<String, Integer> mRequestCounts = new HashMap<>();
    private final Map<String, Map<String, String>> mLastHeaders = new HashMap<>();

    public LanravoServer(int port) {
        mPort = port;
        String[][] settings = {
                {"cash.enabled", "true"}, {"heartbeat.status", "CASH"}, {"heartbeat.seconds", "5"},
                {"vs.endseconds", "3"}, {"vs.tickertime", "30"}, {"intro.video.length", "5"},
                {"gdpr_enabled", "false"}, {"virtual_currency_only", "false"}, {"playerChat.enabled", "false"},
                {"email.verified.required.contactUs", "FALSE"}, {"local.notification.abort.time.remaining", "5"},
                {"ota.load.bundle", "false"}, {"ota.load.theme", "false"}, {"ota.load.images", "false"}};
        for (String[] setting : settings) {
            mSettings.put(setting[0], setting[1]);
        }
        addTournament(1, "Practice", "PRACTICE", 0, 0, 1, 0, 0, 2);
        addTournament(2, "Head to Head", "HEAD_TO_HEAD", 0, 10, 2, 0, 18, 5);
        addTournament(3, "Cash Duel", "HEAD_TO_HEAD", 1.0, 0, 2, 1.8, 0, 10);
        addTournament(4, "Live Duel", "HEAD_TO_HEAD", 0, 10, 2, 0, 18, 5);
        mTournaments.get("4").addProperty("synchronous", true);
        routes();
    }

    public static void main(String[] args) throws IOException {
        LanravoServer server = new LanravoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        server.start();
        System.out.println(server.getUrl());
    }

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        startSyncServer();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            closeQuietly(mSyncServer);
            mServer = null;
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Puts the game into the disabled mode (every /v1 call answers 403 PERMISSION_DENIED); null lifts it. */
    public synchronized void setDisabled(String message) {
        mDisabledMessage = message;
        mOutOfDatePrompt = true;
    }

    /** Disabled mode telling the client its build is out of date (out.of.date.prompt=false: forced update). */
    public synchronized void setForceUpdate(String message) {
        mDisabledMessage = message;
        mOutOfDatePrompt = false;
    }

    /** Cash joins need an X-Lanravo-Location header no older than this (409 otherwise); -1 turns the check off. */
    public synchronized void setLocationCheck(int maxAgeSeconds) {
        mLocationMaxAgeSeconds = maxAgeSeconds;
    }

    /** Whether cash play is allowed where the player is (false: cash joins answer 409 JOIN_NO_CASH_LOCATION). */
    public synchronized void setCashPlayAllowed(boolean allowed) {
        mCashPlayAllowed = allowed;
    }

    public synchronized void setSetting(String key, String value) {
        mSettings.put(key, value);
    }

    /** Whether the OTA version config tells the client to load the OTA files on open (required_on_open). */
    public synchronized void setOtaRequiredOnOpen(boolean required) {
        mOtaRequiredOnOpen = required;
    }

    /** How many requests "METHOD /path" the server has had. */
    public synchronized int getRequestCount(String request) {
        return mRequestCounts.getOrDefault(request, 0);
    }

    /** The headers of the last request "METHOD /path" (names in lower case), or null. */
    public synchronized Map<String, String> getLastHeaders(String request) {
        return mLastHeaders.get(request);
    }

    /** Access tokens stop working, as after their expiry; refresh tokens keep working. */
    public synchronized void expireAccessTokens() {
        mSessions.clear();
    }

    /** A match as the server keeps it: its category, then each player's state, final score and abort state. */
    public synchronized String matchResult(String matchId) {
        Match match = mMatches.get(matchId);
        StringBuilder result = new StringBuilder(match.category + ":");
        for (Player player : match.players) {
            result.append(' ').append(player.state).append(player.score == null ? "" : " " + player.score)
                    .append(player.abortState == null ? "" : " " + player.abortState);
        }
        return result.toString();
    }

    /** The next score reports (PATCH .../players/{player}) answer 503, as while the server is unavailable. */
    public synchronized void failScoreReports(int count) {
        mFailScoreReports = count;
    }

    /** Mails the server sent, one per entry: "recipient link". */
    public synchronized List<String> getSentEmails() {
        return new ArrayList<>(mSentEmails);
    }

    /** The user's email address, as set on the account elsewhere (unverified). */
    public synchronized void setEmail(String userId, String email) {
        findUser(userId).email = email;
    }

    /** What the server holds for a user: the API's fields plus its "password" and "archived". */
    public synchronized JsonObject getUserRecord(String userId) {
        JsonObject json = userJson(findUser(userId), true);
        json.addProperty("password", findUser(userId).password);
        json.addProperty("archived", findUser(userId).archived);
        return json;
    }

    /** The push tokens registered, one per entry: "userId token". */
    public synchronized List<String> getPushTokens() {
        List<String> tokens = new ArrayList<>();
        for (User user : mUsers.values()) {
            for (JsonObject token : user.pushTokens.values()) {
                tokens.add(user.id + " " + token.get("token").getAsString());
            }
        }
        return tokens;
    }

    /** A support agent answers a ticket: the comment is listed and the ticket counts as unread. */
    public synchronized void replyToTicket(String ticketId, String message) {
        for (User user : mUsers.values()) {
            for (Ticket ticket : user.tickets) {
                if (ticket.id.equals(ticketId)) {
                    addComment(ticket, message, "agent");
                    ticket.hasUnreadComments = true;
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No ticket " + ticketId);
    }

    /** A registered player who signs in with the username and password; returns the user id. */
    public synchronized String addUser(String username, String password) {
        User user = createUser();
        user.username = username;
        user.password = password;
        return String.valueOf(user.id);
    }

    /** How many times the user checked in; fails for an unknown user. */
    public synchronized int getCheckins(String userId) {
        return findUser(userId).checkins;
    }

    /** The user opens a support ticket, as from another device; returns its id. */
    public synchronized String openTicket(String userId, String subject, String message) {
        Req r = new Req();
        r.user = findUser(userId);
        r.p = new String[]{userId};
        r.body = GSON.toJson(map("subject", subject, "message", message)).getBytes(StandardCharsets.UTF_8);
        return ((Ticket) createTicket(r)).id;
    }

    /** The next request for this path fails with a server error (500); later ones work again. */
    public synchronized void failNext(String path) {
        mFailNextPath = path;
    }

    /** The user plays this many practice matches to the end, as the game would (they count for trophies). */
    public synchronized void playPractice(String userId, int matches) {
        User user = findUser(userId);
        for (int i = 0; i < matches; i++) {
            Match match = newMatch(tournament("1"), null);
            mMatches.put(match.id, match);
            addPlayer(user, match, tournament("1"));
            finishPlayer(match, playerOf(match, user.id), 10.0 + i, null);
        }
    }

    /** Another player, who has played this many practice matches and claimed the trophies they earned. */
    public synchronized String createPlayer(int practiceMatches) {
        User user = createUser();
        playPractice(String.valueOf(user.id), practiceMatches);
        for (String[] trophy : TROPHIES) {
            if ("AWARDED".equals(trophyState(user, trophy))) {
                user.claimedTrophies.add(trophy[0]);
            }
        }
        return String.valueOf(user.id);
    }

    /** What the server holds for a user, as its API sends it: user, shoutouts, trophies, transactions, tickets or comments/{ticket}. */
    public synchronized JsonElement state(String userId, String what) {
        User user = findUser(userId);
        switch (what) {
            case "user": return userJson(user, true);
            case "shoutouts": return GSON.toJsonTree(shoutouts(user));
            case "trophies": return GSON.toJsonTree(trophies(user));
            case "transactions": return GSON.toJsonTree(user.transactions);
            case "tickets": return GSON.toJsonTree(user.tickets);
            default: return GSON.toJsonTree(ticket(user, what.substring("comments/".length())).comments);
        }
    }

    // ---- HTTP plumbing ----

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String template, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(template.replaceAll("\\{[^/]+\\}", "([^/]+)"));
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static class Req {
        String[] p;
        Map<String, String> query;
        byte[] body;
        Headers headers;
        User user;

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
        }

        String str(String key) {
            JsonElement value = json().get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static class ApiError extends RuntimeException {
        final int status;
        final Object body;

        ApiError(int status, Object body) {
            super(String.valueOf(status));
            this.status = status;
            this.body = body;
        }
    }

    private static ApiError error(int status, String name, String param, String message) {
        return new ApiError(status, Collections.singletonList(map("name", name, "param", param, "message", message)));
    }

    private void on(String method, String template, boolean auth, Handler handler) {
        mRoutes.add(new Route(method, template, auth, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        try {
            result = dispatch(exchange);
        } catch (ApiError e) {
            status = e.status;
            result = e.body;
        } catch (Exception e) {
            status = 500;
            result = Collections.singletonList(map("name", "SERVER_ERROR", "message", String.valueOf(e)));
        }
        byte[] bytes;
        String type = JSON;
        if (result == null) {
            status = status == 200 ? 204 : status;
            bytes = new byte[0];
        } else if (result instanceof Raw) {
            type = ((Raw) result).type;
            bytes = ((Raw) result).bytes;
        } else {
            bytes = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Object dispatch(HttpExchange exchange) throws Exception {
        Req r = new Req();
        r.headers = exchange.getRequestHeaders();
        r.query = parseForm(exchange.getRequestURI().getRawQuery());
        r.body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            String request = exchange.getRequestMethod() + " " + path;
            mRequestCounts.merge(request, 1, Integer::sum);
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : r.headers.entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
            }
            mLastHeaders.put(request, headers);
            if (path.equals(mFailNextPath)) {
                mFailNextPath = null;
                throw error(500, "SERVER_ERROR", null, "The server failed");
            }
            if (path.startsWith("/v1/") && mDisabledMessage != null) {
                throw new ApiError(403, Collections.singletonList(map("key", "out.of.date.prompt",
                        "value", String.valueOf(mOutOfDatePrompt), "name", "PERMISSION_DENIED", "message", mDisabledMessage)));
            }
            for (Route route : mRoutes) {
                Matcher matcher = route.pattern.matcher(path);
                if (!route.method.equals(exchange.getRequestMethod()) || !matcher.matches()) {
                    continue;
                }
                r.p = new String[matcher.groupCount()];
                for (int i = 0; i < r.p.length; i++) {
                    r.p[i] = URLDecoder.decode(matcher.group(i + 1), "UTF-8");
                }
                r.user = authenticate(r.headers.getFirst("Authorization"));
                if (route.auth && r.user == null) {
                    throw error(401, "UNAUTHORIZED", null, "Missing or invalid access token");
                }
                return route.handler.handle(r);
            }
        }
        throw error(404, "NOT_FOUND", null, "No such endpoint: " + exchange.getRequestMethod() + " " + path);
    }

    private User authenticate(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String token = header.substring(7).trim();
        Session session = mSessions.get(token);
        if (session != null && session.expiresAt < System.currentTimeMillis()) {
            mSessions.remove(token);
            session = null;
        }
        return session == null ? null : mUsers.get(session.userId);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    // ---- routes ----

    private void routes() {
        on("POST", "/oauth/token", false, this::token);
        on("POST", "/v1/users/password_reset", false, this::requestPasswordReset);
        on("GET", "/v1/settings", false, r -> settings());
        on("GET", "/v1/settings/replay", true, r -> replaySettings());
        on("GET", "/v1/ota_version_config", true, r -> map("ota_directory", getUrl() + "/ota",
                "source_image_directory", getUrl() + "/ota/images", "required_on_open", mOtaRequiredOnOpen));
        on("GET", "/v1/ads/mopub", true, r -> new ArrayList<>());
        on("GET", "/v1/user", true, r -> userJson(r.user, true));
        on("GET", "/v1/users/{id}", true, r -> userJson(findUser(r.p[0]), findUser(r.p[0]) == r.user));
        on("PATCH", "/v1/users/{id}", true, this::updateUser);
        on("GET", "/v1/users/{id}/profile", true, r -> profile(findUser(r.p[0])));
        on("POST", "/v1/users/{id}/avatar", true, this::uploadAvatar);
        on("POST", "/v1/users/{id}/checkin", true, this::checkin);
        on("PATCH", "/v1/users/{id}/notifications/count", true, r -> {
            self(r).notificationCount = r.json().has("count") ? r.json().get("count").getAsInt() : 0;
            return null;
        });
        on("POST", "/v1/users/{id}/email/verification_tokens", true, r -> {
            sendVerification(self(r));
            return null;
        });
        on("POST", "/v1/users/{id}/notification_tokens", true, this::addPushToken);
        on("DELETE", "/v1/users/{id}/notification_tokens/{token}", true, r -> {
            if (self(r).pushTokens.remove(r.p[1]) == null) {
                throw error(404, "NOT_FOUND", "token_id", "Unknown notification token");
            }
            return null;
        });
        on("GET", "/v1/users/{id}/friend_invitation", true, r -> friendInvitation(self(r)));
        on("GET", "/v1/tournaments/friends/active", true, this::friendsActiveTournament);
        on("GET", "/v1/tournaments", true, this::tournaments);
        on("GET", "/v1/tournaments/{id}", true, r -> tournament(r.p[0]));
        on("GET", "/v1/tournament_categories", true, r -> categories());
        on("GET", "/v1/users/{id}/matches", true, this::matches);
        on("POST", "/v1/users/{id}/matches", true, this::joinMatch);
        on("GET", "/v1/users/{id}/matches/{match}", true, r -> matchJson(visibleMatch(self(r), r.p[1])));
        on("DELETE", "/v1/users/{id}/matches/{match}", true, this::leaveMatch);
        on("POST", "/v1/users/{id}/matches/{match}/players", true, this::acceptMatch);
        on("PATCH", "/v1/users/{id}/matches/{match}/players/{player}", true, this::reportScore);
        on("POST", "/v1/users/{id}/matches/{match}/players/{player}/heartbeats", true, this::heartbeat);
        on("GET", "/v1/users/{id}/trophies", true, r -> trophies(findUser(r.p[0])));
        on("PATCH", "/v1/users/{id}/trophies/{trophy}", true, this::claimTrophy);
        on("GET", "/v1/users/{id}/shoutouts", true, r -> shoutouts(self(r)));
        on("PATCH", "/v1/users/{id}/shoutouts/{shoutout}", true, this::updateShoutout);
        on("GET", "/v1/transaction_categories", true, r -> transactionCategories());
        on("GET", "/v1/users/{id}/transactions", true, this::transactions);
        on("GET", "/v1/support", true, r -> map("ticket_subjects", TICKET_SUBJECTS,
                "help_categories_url", getUrl() + "/help/categories", "gdpr_ticket_subjects", GDPR_SUBJECTS));
        on("GET", "/v1/users/{id}/support_tickets", true, r -> self(r).tickets);
        on("POST", "/v1/users/{id}/support_tickets", true, this::createTicket);
        on("GET", "/v1/users/{id}/support_tickets/{ticket}/comments", true, r -> {
            Ticket ticket = ticket(self(r), r.p[1]);
            ticket.hasUnreadComments = false;
            return ticket.comments;
        });
        on("POST", "/v1/users/{id}/support_tickets/{ticket}/comments", true, this::addTicketComment);
        on("GET", "/v1/promos/{code}", true, r -> promoJson(r.user, promo(r.p[0]), null));
        on("PATCH", "/v1/promos/{code}", true, this::claimPromo);
        on("GET", "/v1/ticketz", true, r -> ticketzStatus());
        on("GET", "/v1/ticketz_prizes", true, r -> ticketzPrizes());
        on("GET", "/v1/store", true, this::store);
        // Files and pages the API links to
        on("GET", "/ota/theme.json", false, r -> new Raw(JSON, theme()));
        on("GET", "/ota/image-prefetch-list.json", false, r -> new Raw(JSON, GSON.toJson(themeImages()).getBytes(StandardCharsets.UTF_8)));
        on("GET", "/ota/index.android.bundle", false, r -> new Raw("application/javascript", jsBundle()));
        on("GET", "/ota/assets/source_images/{name}", false, r -> image(r.p[0]));
        on("GET", "/ota/images/assets/source_images/{name}", false, r -> image(r.p[0]));
        on("GET", "/img/{name}", false, r -> image(r.p[0]));
        on("GET", "/avatars/{name}", false, r -> {
            byte[] avatar = mAvatars.get(r.p[0]);
            if (avatar == null) {
                throw error(404, "NOT_FOUND", null, "No such avatar");
            }
            return new Raw("image/jpeg", avatar);
        });
        on("GET", "/help/categories", false, r -> helpCategories(null));
        on("GET", "/help/categories/{id}", false, r -> helpCategories(r.p[0]));
        on("GET", "/email/verify", false, this::verifyEmail);
        on("POST", "/password/reset", false, this::resetPassword);
    }

    // ---- OAuth ----

    private Object token(Req r) throws UnsupportedEncodingException {
        Map<String, String> form = parseForm(new String(r.body, StandardCharsets.UTF_8));
        String grantType = form.get("grant_type");
        String gameId = form.get("game_id");
        if (gameId == null || gameId.isEmpty()) {
            throw oauthError(400, "invalid_request", "game_id is required");
        }
        User user;
        String refreshToken = newToken();
        if ("anonymous".equals(grantType)) {
            user = createUser();
        } else if ("password".equals(grantType)) {
            user = findByLogin(form.get("username"));
            if (user == null || user.archived || user.password == null || !user.password.equals(form.get("password"))) {
                throw oauthError(400, "invalid_grant", "Wrong username or password");
            }
        } else if ("refresh_token".equals(grantType)) {
            refreshToken = form.get("refresh_token");
            Long userId = refreshToken == null ? null : mRefreshTokens.get(refreshToken);
            if (userId == null || mUsers.get(userId).archived) {
                throw oauthError(400, "invalid_grant", "Unknown refresh token");
            }
            user = mUsers.get(userId);
            final String old = refreshToken;
            mSessions.values().removeIf(session -> session.refreshToken.equals(old));
        } else {
            throw oauthError(400, "unsupported_grant_type", "Unsupported grant_type: " + grantType);
        }
        user.gameId = gameId;
        String accessToken = newToken();
        mSessions.put(accessToken, new Session(user.id, refreshToken,
                System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000L));
        mRefreshTokens.put(refreshToken, user.id);
        return map("access_token", accessToken, "refresh_token", refreshToken, "token_type", "bearer",
                "expires_in", TOKEN_LIFETIME_SECONDS, "user_id", user.id);
    }

    private static ApiError oauthError(int status, String error, String description) {
        return new ApiError(status, map("error", error, "error_description", description));
    }

    private void revokeSessions(User user) {
        mSessions.values().removeIf(session -> session.userId == user.id);
        mRefreshTokens.values().removeIf(userId -> userId == user.id);
    }

    private Object requestPasswordReset(Req r) {
        User user = findByLogin(r.str("email_or_username"));
        if (user == null) {
            throw error(404, "USER_NOT_FOUND", "email_or_username", "No account with that username or email");
        }
        if (user.email == null) {
            throw error(422, "PARAMETER_VALIDATION_ERROR", "email_or_username", "The account has no email address");
        }
        String token = newToken();
        mResetTokens.put(token, user.id);
        mSentEmails.add(user.email + " " + getUrl() + "/password/reset?token=" + token);
        return null;
    }

    private Object resetPassword(Req r) throws UnsupportedEncodingException {
        Map<String, String> form = parseForm(new String(r.body, StandardCharsets.UTF_8));
        Long userId = mResetTokens.remove(form.get("token"));
        String password = form.get("password");
        if (userId == null || password == null || password.length() < 6) {
            return new Raw("text/plain", "Invalid reset link or password".getBytes(StandardCharsets.UTF_8));
        }
        User user = mUsers.get(userId);
        user.password = password;
        revokeSessions(user);
        return new Raw("text/plain", "Password changed".getBytes(StandardCharsets.UTF_8));
    }

    // ---- users ----

    private User createUser() {
        User user = new User();
        user.id = nextId();
        user.username = "Player" + user.id;
        user.avatarUrl = getUrl() + "/img/avatar.png";
        user.flagUrl = getUrl() + "/img/flag.png";
        user.createdAt = System.currentTimeMillis();
        mUsers.put(user.id, user);
        credit(user, "SIGNUP_BONUS", null, 0, 0, NEW_USER_Z, 0);
        return user;
    }

    private User findUser(String id) {
        User user = null;
        try {
            user = mUsers.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (user == null) {
            throw error(404, "INVALID_USER_ID", "id", "No user " + id);
        }
        return user;
    }

    private User findByLogin(String login) {
        for (User user : mUsers.values()) {
            if (login != null && !user.archived
                    && (login.equalsIgnoreCase(user.username) || login.equalsIgnoreCase(user.email))) {
                return user;
            }
        }
        return null;
    }

    /** The authenticated user, who must be the {id} of the path. */
    private static User self(Req r) {
        if (!String.valueOf(r.user.id).equals(r.p[0])) {
            throw error(400, "INVALID_USER_ID", "id", "Not the signed-in user");
        }
        return r.user;
    }

    private JsonObject userJson(User user, boolean full) {
        user.ticketz = ticketzInfo(user);
        user.showSupportMessages = !user.tickets.isEmpty();
        int unread = 0;
        for (Ticket ticket : user.tickets) {
            unread += ticket.hasUnreadComments ? 1 : 0;
        }
        user.unreadSupportMessageCount = unread;
        JsonObject json = GSON.toJsonTree(user).getAsJsonObject();
        if (!full) {
            for (String key : new String[]{"email", "cash_balance", "bonus_balance", "z_balance", "ticketz",
                    "unread_support_message_count", "email_verified", "show_support_messages"}) {
                json.remove(key);
            }
        }
        return json;
    }

    private Object updateUser(Req r) {
        User user = self(r);
        JsonObject patch = r.json();
        if (patch.has("archive_user") && patch.get("archive_user").getAsBoolean() && user.password != null) {
            throw error(422, "PARAMETER_VALIDATION_ERROR", "archive_user", "Only a guest's account can be archived");
        }
        String username = r.str("username");
        String password = r.str("password");
        String email = r.str("email");
        if (username != null) {
            if (!username.matches("[A-Za-z0-9_.-]{3,20}")) {
                throw error(422, "PARAMETER_VALIDATION_ERROR", "username", "Usernames are 3-20 letters, digits, _ . or -");
            }
            User other = findByLogin(username);
            if (other != null && other != user) {
                throw error(422, "USERNAME_TAKEN", "username", "That username is taken");
            }
        }
        if (password != null) {
            if (password.length() < 6) {
                throw error(422, "PARAMETER_VALIDATION_ERROR", "password", "Passwords have at least 6 characters");
            }
            if (user.password != null && !user.password.equals(r.str("old_password"))) {
                throw error(422, "INVALID_PASSWORD", "old_password", "The current password is wrong");
            }
        }
        if (email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw error(422, "PARAMETER_VALIDATION_ERROR", "email", "Not an email address");
            }
            User other = findByLogin(email);
            if (other != null && other != user) {
                throw error(422, "EMAIL_TAKEN", "email", "That email is already in use");
            }
        }
        if (username != null) {
            user.username = username;
        }
        if (password != null) {
            user.password = password;
        }
        if (email != null && !email.equalsIgnoreCase(user.email)) {
            user.email = email;
            user.emailVerified = false;
            sendVerification(user);
        }
        if (r.str("avatar_url") != null) {
            user.avatarUrl = r.str("avatar_url");
        }
        if (patch.has("email_opt_in")) {
            user.emailOptIn = patch.get("email_opt_in").getAsBoolean();
        }
        JsonObject json = userJson(user, true);
        if (patch.has("archive_user") && patch.get("archive_user").getAsBoolean()) {
            user.archived = true;
            revokeSessions(user);
        }
        return json;
    }

    private void sendVerification(User user) {
        if (user.email == null) {
            throw error(422, "PARAMETER_VALIDATION_ERROR", "email", "The account has no email address");
        }
        String token = newToken();
        mEmailTokens.put(token, user.id);
        mSentEmails.add(user.email + " " + getUrl() + "/email/verify?token=" + token);
    }

    private Object verifyEmail(Req r) {
        Long userId = mEmailTokens.remove(r.query.get("token"));
        if (userId != null) {
            mUsers.get(userId).emailVerified = true;
        }
        String page = userId != null ? "Email verified" : "Invalid verification link";
        return new Raw("text/plain", page.getBytes(StandardCharsets.UTF_8));
    }

    private Object uploadAvatar(Req r) {
        User user = self(r);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int lineEnd = body.indexOf("\r\n");
        if (body.startsWith("--") && lineEnd > 2) {
            for (String part : body.split(Pattern.quote(body.substring(0, lineEnd)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"avatar\"")) {
                    String data = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                    String name = user.id + "-" + nextId() + ".jpg";
                    mAvatars.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
                    user.avatarUrl = getUrl() + "/avatars/" + name;
                    return userJson(user, true);
                }
            }
        }
        throw error(422, "PARAMETER_VALIDATION_ERROR", "avatar", "Send the image as multipart part \"avatar\"");
    }

    private Object checkin(Req r) {
        User user = self(r);
        user.checkins++;
        user.lastCheckin = System.currentTimeMillis();
        return map("checkins", user.checkins, "last_checkin", iso(user.lastCheckin));
    }

    private Object addPushToken(Req r) {
        JsonObject token = r.json();
        token.addProperty("id", String.valueOf(nextId()));
        self(r).pushTokens.put(token.get("id").getAsString(), token);
        return token;
    }

    private Map<String, Object> profile(User user) {
        int games = 0;
        int wins = 0;
        int streak = 0;
        StringBuilder recent = new StringBuilder();
        StringBuilder pvp = new StringBuilder();
        for (Match match : mMatches.values()) {
            Player player = playerOf(match, user.id);
            if (player == null || !"COMPLETED".equals(match.category)) {
                continue;
            }
            games += "FINISHED".equals(player.state) ? 1 : 0;
            boolean won = "WIN".equals(player.outcome);
            wins += won ? 1 : 0;
            streak = won ? streak + 1 : 0;
            String letter = won ? "W" : "DRAW".equals(player.outcome) ? "D" : player.outcome == null ? "P" : "L";
            recent.append(letter);
            if (match.numPlayers > 1) {
                pvp.append(letter);
            }
        }
        int earned = 0;
        List<String> trophyCase = new ArrayList<>();
        for (String[] trophy : TROPHIES) {
            String state = trophyState(user, trophy);
            earned += "IN_PROGRESS".equals(state) ? 0 : 1;
            if ("CLAIMED".equals(state)) {
                trophyCase.add(trophyPicture(trophy));
            }
        }
        return map("id", String.valueOf(user.id), "username", user.username, "joined", day(user.createdAt),
                "avatar_url", user.avatarUrl, "shoutout", shoutoutText(user), "total_games_played", games,
                "trophies_awarded", trophyCase.size(), "trophies_earned", earned, "trophies_total", TROPHIES.length,
                "trophy_case", trophyCase, "wins", wins, "win_streak", streak,
                "recent_match_history", last(recent, 10), "pvp_match_history", last(pvp, 10), "flag_url", user.flagUrl);
    }

    private static String last(StringBuilder history, int count) {
        return history.substring(Math.max(0, history.length() - count));
    }

    private Map<String, Object> friendInvitation(User user) {
        String code = "INV" + user.id;
        String link = getUrl() + "/invite/" + code;
        String text = "Play with me! Use code " + code + " for " + FRIEND_INVITE_Z + " free Z: " + link;
        return map("promo_code", code, "link", link, "sender_amount", FRIEND_INVITE_Z, "sender_amount_type", "Z",
                "receiver_amount", FRIEND_INVITE_Z, "receiver_amount_type", "Z",
                "receiver_points_amount", FRIEND_INVITE_Z, "receiver_deposit_required", false,
                "imessage", text, "twitter", text, "email_subject", user.username + " invited you", "email_body", text);
    }

    // ---- settings and catalogue ----

    private Object settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("theme.base.url", getUrl() + "/ota");
        settings.putAll(mSettings);
        List<Object> cells = new ArrayList<>();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            cells.add(map("key", entry.getKey(), "value", entry.getValue()));
        }
        return cells;
    }

    // ---- OTA files: the theme, the JS bundle and the image list the client downloads ----

    private static final String OTA_PRIVATE_KEY = "MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQCrwgpjhCzdYgpiUzrEictAAY3tHasfvzSKSmmww0bBlUEsyweqzD22XOe4U/Q3YU9tmwFq7Q5vvdSntcwB8vTe5Yp9dQrfiKa4j5hK82KagGS/N4OfHKtE/vUPp2Yppl5XWe/kjLDbQ1FaIHHwEmiS5InyJBdkvm8svKTY48GEJPfxzYDZBA/wCamu8BIcSb70EMhjjigAvYVZrrF5J5hUY/H5GKxgaAkLJCLLtKuq9mR8SAXBulsfmRlRjGtYr12UgXGjoudXTZ3EfKzikCOF6WqWn0nOFoJBnGQtAQWnxKk0mvQvnc5lyoUQCzZzOPMovrQrQ4nKoC6RpPQKskrvAgMBAAECggEAG+fWV+3ZJjeFbWKNY/I+qg22mUWekHVjMWwT+Oqj5n7RTILzd3NgkW5NyFEnlrnXivzKAa015mocELWE9Eoc29Fv1fX8CBkZJqz54YTin9c9cc3bXjDCaN7YQldVzhg1hWaw3FwOvfPAK277DrYcScVviNOxU1EXb1gk8QeBYO57TAJ0RUy3nFN4+A4gT7pfd/DavptyXa7vlGw1o7ueKVNk7BIOR6/dLb8ulT84uYyRG7kdlfmSVONWgkFmVIIPCedRMikYaelNJn0Iafn2W+PgJVqM1ybWrBdxBmSF1Tdr/zGCM7kGcqmx9BIAWaAY0nZ9Muoh+mFKclHD9u14qQKBgQDvfuonuFpT8pMW11SdaPCmdjsvLnEPN9Mt+LRF8fkF2DU21FI8/ns2Eyq281Bs+rYoeWM0tGCYOXbWutgcqyfQx5rfzplexA9ID5J60sP7vaSIHfTWDiQMMz/Yr8u9/GjqlmWvuuKLyQdGET5WgmsHnz4n2/OJhfayMmvvWfp02QKBgQC3mB+xJRhbFgEnu4DbKTYyhJk7PxpK4dUHhW5+1/JDprhmcF5/ySC7IL3bLv5A486T9apDBfEX2ZRgRl1bEu5i7m5rS/K9TdoQdBaFKQNSHNIb8Hby1E6ILYKASAJRCkireCw75TNbLNqJUfbWua8v42vjQfT7oLGwP7jWUd5BBwKBgQC3q/i+L5curGl76fZdpj5xG1l2bMKObjzKE+OFhPZ7Mf5Vp23Ok0hBB2AJ4P58JaaP0dBweiledSubsL3O9sBZUMuI+vQKhohFtpObGIrvRNiq/3Zmt3+Tz7YWY3P4p1x7FI61v7jAhZLLfKv3Qpv8w3aysO/MN24j6aF3deUruQKBgQCCv7rqPIHQ9KXT9wv4iKwJZDeAYxtFcvl0xsj/Wqk1FrnCcopKNSGzQskTHK+D5PkMlGsyGjwuAQ1TVylLH/tXx3gpv8fam2QOTa5wHNo5kz7rGOCNZTeccdS7qQzFTC6etxHBgiSF7TahjxbcqxahYzRFf4aJ4VJKM8deEqXW5wKBgQCw+t1edIZiUQ0znN8bURpSlUIrxrgK4aZjP/MDKhHNvOpS1ChlnNkZXm9LQVWXShYs8v8tQVutApxE9JR+880whP+y5pnzQGD9+8JP3bBJZlQ76ukgcmpdbagW/9vbk1cP2FIcgH8lT2j/2gPF8zcywQ59GhNpDiasarB8NmohDA==";
    /** The JS bundle's size: the client ignores a downloaded bundle under 4 MB. */
    private static final int JS_BUNDLE_SIZE = 4100000;
    private static final String[] THEME_IMAGES = {"backgroundImage", "prizeViewZImage", "prizeViewCashImage",
            "prizeViewLiveEventImage", "bracketPrizeViewZImage", "bracketPrizeViewCashImage", "bracketPrizeViewLiveEventImage",
            "practiceCurrencyFullIconLargeURI"};
    private static final String[] THEME_GRADIENTS = {"backgroundViewGradient", "btnGradientOne", "btnGradientTwo",
            "btnGradientThree", "btnGradientStore", "cashIconGradient", "navigationBarGradient", "overlayEntryContainerGradient",
            "playButtonGradient", "pointsPrizeGradient", "practiceCurrencyIconGradient", "profileIconGradient",
            "progressViewDarkGradient", "selectedCellBackgroundGradient", "sideMenuHighlightedGradient", "tauntImageGradient",
            "textCashGradient", "textNeutralGradient", "textTicketzGradient", "textZGradient"};

    /** The game's theme: the keys the SDK reads, in the server's palette (purple and amber). */
    private byte[] theme() {
        Map<String, Object> styles = new LinkedHashMap<>();
        for (String font : new String[]{"Primary", "PrimaryItalic", "Secondary", "Regular", "Medium", "Bold", "BoldItalic", "Digital"}) {
            styles.put("font" + font, map("fontFamily", "DejaVuSansMono-Oblique", "letterSpacing", 0.5));
        }
        String[] sizes = {"H1", "30", "H2", "26", "H3", "22", "H4", "18", "H5", "15", "H6", "12", "Medium", "16",
                "Large", "20", "VeryLarge", "26", "ExtraLarge", "34"};
        for (int i = 0; i < sizes.length; i += 2) {
            styles.put("fontSize" + sizes[i], map("fontSize", Integer.parseInt(sizes[i + 1]),
                    "lineHeight", Integer.parseInt(sizes[i + 1]) * 5 / 4));
        }
        String[] colors = {"textColorPrimary", "#FFF8E1", "textColorSecondary", "#D1C4E9", "textColorCash", "#76FF03",
                "textColorZ", "#FFC107", "textColorTicketz", "#FF6F00", "btnTextColorOne", "#311B92", "btnTextColorTwo", "#FFFFFF",
                "tabHighlightColor", "#FFC107"};
        for (int i = 0; i < colors.length; i += 2) {
            styles.put(colors[i], map("color", colors[i + 1]));
        }
        styles.put("viewPrimaryColor", map("backgroundColor", "#311B92"));
        styles.put("viewSecondaryColor", map("backgroundColor", "#4527A0"));
        Map<String, Object> gradients = new LinkedHashMap<>();
        for (int i = 0; i < THEME_GRADIENTS.length; i++) {
            gradients.put(THEME_GRADIENTS[i], i % 2 == 0 ? new String[]{"#5E35B1", "#4527A0", "#311B92", "#241470", "#1A0F4F"}
                    : new String[]{"#FFD54F", "#FFC107", "#FFA000", "#FF8F00", "#FF6F00"});
        }
        Map<String, Object> images = new LinkedHashMap<>();
        for (String image : THEME_IMAGES) {
            images.put(image, image + ".png");
        }
        Map<String, Object> theme = map("opacityLevels", map("opacityPrimary", 0.95, "opacitySecondary", 0.7,
                "opacityTertiary", 0.4), "sheetStyles", styles, "gradients", gradients, "images", images,
                "dimensions", map("viewCornerRadiusPrimary", 8), "strings", map("practiceCurrencyString", "Z"));
        return new GsonBuilder().setPrettyPrinting().create().toJson(theme).getBytes(StandardCharsets.UTF_8);
    }

    /** An image file of the server's, from images/ beside this class. */
    private static Raw image(String name) throws IOException {
        try (InputStream in = LanravoServer.class.getResourceAsStream("images/" + name)) {
            if (in == null) {
                throw error(404, "NOT_FOUND", null, "No such image");
            }
            return new Raw("image/png", readAll(in));
        }
    }

    /** The image files the theme names, which the client prefetches. */
    private List<String> themeImages() {
        List<String> files = new ArrayList<>();
        for (String image : THEME_IMAGES) {
            files.add(image + ".png");
        }
        return files;
    }

    /**
     * The JS bundle (no JS engine runs it here): a React Native module registry padded to the size of a
     * real bundle, signed as the client checks it: a last line "//# signature=" with the base64
     * SHA256withRSA signature of the body's UTF-8 bytes.
     */
    private synchronized byte[] jsBundle() throws Exception {
        if (mJsBundle == null) {
            StringBuilder body = new StringBuilder("var __BUNDLE_START_TIME__=Date.now();\n");
            for (int module = 0; body.length() < JS_BUNDLE_SIZE; module++) {
                body.append("__d(function(g,r,i,a,m,e,d){m.exports={id:").append(module).append("};},").append(module).append(",[]);\n");
            }
            body.append("__r(0);");
            java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
            signature.initSign(java.security.KeyFactory.getInstance("RSA").generatePrivate(
                    new java.security.spec.PKCS8EncodedKeySpec(Base64.getDecoder().decode(OTA_PRIVATE_KEY))));
            signature.update(body.toString().getBytes(StandardCharsets.UTF_8));
            mJsBundle = (body + "\n//# signature=" + Base64.getEncoder().encodeToString(signature.sign()) + "\n")
                    .getBytes(StandardCharsets.UTF_8);
        }
        return mJsBundle;
    }

    private Object replaySettings() {
        return map("application_name", "replays", "bit_rate", 1000000, "codec", "H264", "frame_rate", 30,
                "host", "127.0.0.1", "key_frame_interval", 2, "network_protocol", "udp", "port", "1935",
                "scale", "0.5", "streaming_protocol", "rtsp", "cdn_base_url", getUrl() + "/replays/",
                "cdn_file_extension", ".mp4", "cdn_no_replay_extension", "no_replay_found.mp4",
                "share_base_url", getUrl() + "/share", "beta_enabled", false);
    }

    private void addTournament(long id, String name, String type, double cashFee, int zFee, int maxPlayers,
                               double cashPrize, int zPrize, int ticketz) {
        List<Object> prizes = new ArrayList<>();
        if (cashPrize > 0 || zPrize > 0) {
            prizes.add(map("position", 1, "cash_prize", cashPrize, "z_prize", zPrize));
        }
        mTournaments.put(String.valueOf(id), GSON.toJsonTree(map("id", String.valueOf(id), "type", type,
                "name", name, "description", maxPlayers == 1 ? "Play solo for ticketz" : "Beat one opponent",
                "cash_fee", cashFee, "z_fee", zFee, "total_cash_prize", cashPrize, "total_z_prize", zPrize,
                "ticketz_prize", ticketz, "prizes", prizes, "custom_prizes", new ArrayList<>(),
                "max_players", maxPlayers, "rules", Collections.singletonList(map("name", "lanravo_difficulty", "value", "1")),
                "entries_required", 0, "synchronous", false)).getAsJsonObject());
    }

    private JsonObject tournament(String id) {
        JsonObject tournament = mTournaments.get(id);
        if (tournament == null) {
            throw error(404, "INVALID_JOINTOURNAMENT_REQUEST", "tournament", "No tournament " + id);
        }
        return tournament.deepCopy();
    }

    private static boolean isCash(JsonObject tournament) {
        return tournament.get("cash_fee").getAsDouble() > 0 || tournament.get("total_cash_prize").getAsDouble() > 0;
    }

    private Object tournaments(Req r) {
        String code = r.query.get("match_code");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject tournament : mTournaments.values()) {
            if (code == null) {
                result.add(tournament.deepCopy());
            }
        }
        for (Match match : mMatches.values()) {
            if (code != null && code.equalsIgnoreCase(match.matchCode) && isOpen(match)) {
                JsonObject tournament = tournament(String.valueOf(match.tournamentId));
                tournament.add("live_event", GSON.toJsonTree(map("id", match.id, "name", "Friend tournament",
                        "match_code_required", true, "match_code_entered", match.matchCode, "ticket_offers", new ArrayList<>())));
                result.add(tournament);
            }
        }
        return result;
    }

    private Object categories() {
        List<Object> categories = new ArrayList<>();
        categories.add(map("name", "Practice", "description", "Warm up for free", "type", "PRACTICE",
                "highlight_text", "Free", "tournaments", Collections.singletonList(tournament("1"))));
        categories.add(map("name", "Z Tournaments", "description", "Play for Z", "type", "Z",
                "highlight_text", "", "tournaments", Collections.singletonList(tournament("2"))));
        if ("true".equals(mSettings.get("cash.enabled"))) {
            categories.add(map("name", "Cash Tournaments", "description", "Play for cash", "type", "CASH",
                    "highlight_text", "", "tournaments", Collections.singletonList(tournament("3"))));
        }
        return categories;
    }

    private Object helpCategories(String id) {
        if (id == null) {
            return new Object[]{map("id", "1", "title", "Getting started"), map("id", "2", "title", "Payments")};
        }
        String[] text = "1".equals(id)
                ? new String[]{"How do I play?", "Pick a tournament on the Play tab and beat your opponent's score."}
                : new String[]{"What can I pay with?", "Z is earned by playing; cash is added in the Store."};
        return Collections.singletonList(map("title", text[0], "body", text[1]));
    }

    // ---- matches ----

    private Object matches(Req r) {
        User user = self(r);
        List<JsonElement> result = new ArrayList<>();
        for (Match match : mMatches.values()) {
            if (playerOf(match, user.id) != null || Long.valueOf(user.id).equals(match.invitedUserId)) {
                result.add(0, matchJson(match));
            }
        }
        return result;
    }

    private Object joinMatch(Req r) {
        User user = self(r);
        String idempotencyKey = user.id + "|join|" + r.query.get("transactionId");
        if (r.query.get("transactionId") != null && mIdempotent.containsKey(idempotencyKey)) {
            return mIdempotent.get(idempotencyKey);
        }
        JsonObject body = r.json();
        JsonObject tournament = tournament(r.str("tournament") == null ? "" : r.str("tournament"));
        if (isCash(tournament)) {
            checkLocation(r.headers.getFirst("X-Lanravo-Location"));
        }
        String code = r.str("match_code");
        Match match = null;
        if (body.has("is_rematch") && body.get("is_rematch").getAsBoolean()) {
            Match previous = visibleMatch(user, r.str("previous_match_id"));
            for (Player player : previous.players) {
                if (player.userId != user.id) {
                    match = newMatch(tournament, null);
                    match.isRematch = true;
                    match.previousMatchId = previous.id;
                    match.invitedUserId = player.userId;
                }
            }
            if (match == null) {
                throw error(422, "INVALID_JOINTOURNAMENT_REQUEST", "previous_match_id", "No opponent to rematch");
            }
        } else {
            for (Match open : mMatches.values()) {
                if (open.tournamentId == tournament.get("id").getAsLong() && isOpen(open) && open.invitedUserId == null
                        && playerOf(open, user.id) == null
                        && (code == null ? open.matchCode == null : code.equalsIgnoreCase(open.matchCode))) {
                    match = open;
                    break;
                }
            }
            if (match == null) {
                match = newMatch(tournament, code);
            }
        }
        addPlayer(user, match, tournament);
        if (tournament.get("synchronous").getAsBoolean()) {
            seatSyncOpponent(match, tournament);
        }
        mMatches.put(match.id, match);
        if (match.isRematch) {
            mMatches.get(match.previousMatchId).canChallengeRematch = false;
        }
        JsonElement json = matchJson(match);
        mIdempotent.put(idempotencyKey, json);
        return json;
    }

    private void checkLocation(String location) {
        if (mLocationMaxAgeSeconds < 0 && mCashPlayAllowed) {
            return;
        }
        if (location == null) {
            throw error(409, "JOIN_NO_LOCATION", null, "Your location is needed for cash play");
        }
        if (mLocationMaxAgeSeconds >= 0) {
            String[] parts = location.split(",");
            long age = Long.MAX_VALUE;
            try {
                age = System.currentTimeMillis() - isoFormat().parse(parts[parts.length - 1]).getTime();
            } catch (ParseException ignored) {
            }
            if (age > mLocationMaxAgeSeconds * 1000L) {
                throw error(409, "JOIN_STALE_LOCATION", null, "Your location is out of date");
            }
        }
        if (!mCashPlayAllowed) {
            throw error(409, "JOIN_NO_CASH_LOCATION", null, "Cash play is not available where you are");
        }
    }

    private Match newMatch(JsonObject tournament, String code) {
        Match match = new Match();
        match.id = String.valueOf(nextId());
        match.matchmakerMatchId = String.valueOf(nextId());
        match.name = tournament.get("name").getAsString();
        match.tournamentId = tournament.get("id").getAsLong();
        match.type = tournament.get("type").getAsString();
        match.category = "PENDING";
        match.numPlayers = tournament.get("max_players").getAsInt();
        match.rules = tournament.getAsJsonArray("rules").deepCopy();
        match.randomNumberSeed = mRandom.nextInt() & 0xFFFFFFFFL;
        match.randomNumberSeeds = new long[5];
        for (int i = 0; i < match.randomNumberSeeds.length; i++) {
            match.randomNumberSeeds[i] = mRandom.nextInt() & 0xFFFFFFFFL;
        }
        match.matchCode = code;
        match.createdAt = System.currentTimeMillis();
        match.startedAt = iso(match.createdAt);
        return match;
    }

    private void addPlayer(User user, Match match, JsonObject tournament) {
        double cashFee = tournament.get("cash_fee").getAsDouble();
        long zFee = tournament.get("z_fee").getAsLong();
        if (user.zBalance < zFee || user.cashBalance + user.bonusBalance < cashFee - 1e-9) {
            throw error(422, "JOIN_INSUFFICIENT_FUND", null, "Not enough funds to enter this tournament");
        }
        double bonus = Math.min(user.bonusBalance, cashFee);
        Player player = new Player();
        player.id = String.valueOf(nextId());
        player.entryId = String.valueOf(nextId());
        player.userId = user.id;
        player.state = "STARTED";
        match.players.add(player);
        if (cashFee > 0 || zFee > 0) {
            credit(user, "ENTRY_FEE", match.id, -(cashFee - bonus), -bonus, -zFee, 0);
        }
        completeIfDone(match);
    }

    private static boolean isOpen(Match match) {
        return "PENDING".equals(match.category) && match.players.size() < match.numPlayers;
    }

    private static Player playerOf(Match match, long userId) {
        for (Player player : match.players) {
            if (player.userId == userId) {
                return player;
            }
        }
        return null;
    }

    private Match visibleMatch(User user, String matchId) {
        Match match = matchId == null ? null : mMatches.get(matchId);
        if (match == null || (playerOf(match, user.id) == null && !Long.valueOf(user.id).equals(match.invitedUserId))) {
            throw error(404, "MATCH_NOT_FOUND", "match_id", "No match " + matchId);
        }
        return match;
    }

    private JsonElement matchJson(Match match) {
        for (Player player : match.players) {
            User user = mUsers.get(player.userId);
            player.name = user.username;
            player.avatarUrl = user.avatarUrl;
            player.flagUrl = user.flagUrl;
            player.shoutout = shoutoutText(user);
        }
        return GSON.toJsonTree(match);
    }

    private Object acceptMatch(Req r) {
        User user = self(r);
        Match match = visibleMatch(user, r.p[1]);
        if (!Long.valueOf(user.id).equals(match.invitedUserId)) {
            throw error(422, "INVALID_JOINTOURNAMENT_REQUEST", "match", "You were not invited to this match");
        }
        addPlayer(user, match, tournament(String.valueOf(match.tournamentId)));
        match.invitedUserId = null;
        return matchJson(match);
    }

    private Object leaveMatch(Req r) {
        User user = self(r);
        Match match = visibleMatch(user, r.p[1]);
        Player player = playerOf(match, user.id);
        if (player == null) {
            match.invitedUserId = null;
        } else if ("STARTED".equals(player.state)) {
            finishPlayer(match, player, null, "INTENTIONAL");
        } else {
            throw error(422, "PARAMETER_VALIDATION_ERROR", "match", "Your result is already in");
        }
        return null;
    }

    private Object reportScore(Req r) {
        if (mFailScoreReports > 0) {
            mFailScoreReports--;
            throw error(503, "SERVICE_UNAVAILABLE", null, "Try again later");
        }
        User user = self(r);
        String transactionId = r.query.get("transactionId");
        String key = user.id + "|score|" + r.p[1] + "|" + r.p[2] + "|" + transactionId;
        if (transactionId != null && mIdempotent.containsKey(key)) {
            return mIdempotent.get(key);
        }
        Match match = visibleMatch(user, r.p[1]);
        Player player = playerOf(match, user.id);
        if (player == null || !player.id.equals(r.p[2])) {
            throw error(404, "NOT_FOUND", "player", "No such player in this match");
        }
        JsonObject patch = r.json();
        String state = r.str("state");
        String matchmakerId = r.str("matchmaker_match_id");
        if (matchmakerId != null && !matchmakerId.isEmpty() && !matchmakerId.equals(match.matchmakerMatchId)) {
            throw error(422, "PARAMETER_VALIDATION_ERROR", "matchmaker_match_id", "Wrong matchmaker match id");
        }
        Double score = patch.has("score") && !patch.get("score").isJsonNull() ? patch.get("score").getAsDouble() : null;
        if ("ABORTED".equals(state) || "FINISHED".equals(state) || "COMPLETE".equals(state)) {
            if (!"STARTED".equals(player.state)) {
                throw error(422, "PARAMETER_VALIDATION_ERROR", "state", "Your result is already in");
            }
            if (!"ABORTED".equals(state) && score == null) {
                throw error(422, "PARAMETER_VALIDATION_ERROR", "score", "A final score is needed");
            }
            finishPlayer(match, player, "ABORTED".equals(state) ? null : score,
                    "ABORTED".equals(state) ? (r.str("abort_state") == null ? "UNINTENTIONAL" : r.str("abort_state")) : null);
        } else {
            player.progressScore = score;
        }
        JsonElement json = matchJson(match);
        mIdempotent.put(key, json);
        return json;
    }

    // ---- sync matches: the sync server, and a stand-in opponent that mirrors every move ----

    /** Matchmaking for a sync tournament seats the stand-in opponent; the connect token names the sync server. */
    private void seatSyncOpponent(Match match, JsonObject tournament) {
        if (mSyncOpponent == null) {
            mSyncOpponent = createUser();
            mSyncOpponent.username = "SyncOpponent";
        }
        if (isOpen(match) && playerOf(match, mSyncOpponent.id) == null) {
            addPlayer(mSyncOpponent, match, tournament);
        }
        match.isSynchronous = true;
        match.connectToken = "127.0.0.1:" + mSyncServer.getLocalPort();
    }

    private void startSyncServer() throws IOException {
        mSyncServer = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        mExecutor.execute(() -> {
            while (!mSyncServer.isClosed()) {
                try {
                    java.net.Socket client = mSyncServer.accept();
                    mExecutor.execute(() -> syncClient(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** One sync client: "HELLO matchmakerMatchId playerId maxPlayers", then data, "COMPLETED" or "BYE". */
    private void syncClient(java.net.Socket client) {
        try (java.net.Socket socket = client) {
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            String[] hello = String.valueOf(readSyncLine(in)).split(" ");
            Match match = null;
            Player opponent = null;
            synchronized (this) {
                for (Match candidate : mMatches.values()) {
                    match = hello.length == 4 && hello[0].equals("HELLO") && candidate.matchmakerMatchId.equals(hello[1]) ? candidate : match;
                }
                opponent = match == null || mSyncOpponent == null ? null : playerOf(match, mSyncOpponent.id);
            }
            if (match == null || opponent == null || !hello[2].equals(playerIdOf(match, opponent))) {
                return;  // not a player of a sync match: the server hangs up
            }
            int moves = 0;
            out.write(("PLAYERS " + match.numPlayers + "\nSTART " + (System.currentTimeMillis() - match.createdAt) / 1000.0 + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            for (String line; (line = readSyncLine(in)) != null; ) {
                if (line.startsWith("DATA ")) {
                    byte[] data = new byte[Integer.parseInt(line.substring(5))];
                    in.readFully(data);
                    moves++;
                    out.write(("DATA " + data.length + "\n").getBytes(StandardCharsets.UTF_8));
                    out.write(data);
                } else if (line.equals("COMPLETED")) {
                    synchronized (this) {
                        if ("STARTED".equals(opponent.state)) {
                            finishPlayer(match, opponent, (double) moves, null);
                        }
                    }
                    out.write("COMPLETE\n".getBytes(StandardCharsets.UTF_8));
                } else if (line.equals("BYE")) {
                    return;
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The player id the sync client says it is: its own seat, the one that is not the stand-in opponent's. */
    private static String playerIdOf(Match match, Player opponent) {
        for (Player player : match.players) {
            if (player != opponent) {
                return player.id;
            }
        }
        return null;
    }

    private static String readSyncLine(java.io.DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return line.length() == 0 ? null : line.toString();
            }
            line.append((char) c);
        }
        return line.toString();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    private Object heartbeat(Req r) {
        User user = self(r);
        Match match = visibleMatch(user, r.p[1]);
        Player player = playerOf(match, user.id);
        if (player == null || !player.id.equals(r.p[2]) || !"STARTED".equals(player.state)) {
            throw error(422, "PARAMETER_VALIDATION_ERROR", "player", "This player is not playing");
        }
        JsonObject body = r.json();
        player.progressScore = body.has("score") && !body.get("score").isJsonNull() ? body.get("score").getAsDouble() : null;
        return map("id", String.valueOf(nextId()), "match_id", match.id, "player_id", player.id,
                "score", player.progressScore, "reported_at", r.str("reported_at") != null ? r.str("reported_at") : iso(System.currentTimeMillis()));
    }

    private void finishPlayer(Match match, Player player, Double score, String abortState) {
        player.state = abortState == null ? "FINISHED" : "ABORTED";
        player.abortState = abortState;
        player.score = score;
        if (score != null) {
            player.bestScore = score;
        }
        completeIfDone(match);
    }

    /** Once every seat is taken and every player is done: positions, outcomes and prizes. */
    private void completeIfDone(Match match) {
        if (match.players.size() < match.numPlayers) {
            return;
        }
        for (Player player : match.players) {
            if ("STARTED".equals(player.state)) {
                return;
            }
        }
        JsonObject tournament = tournament(String.valueOf(match.tournamentId));
        List<Player> ranked = new ArrayList<>(match.players);
        ranked.sort((a, b) -> Double.compare(b.score == null ? Double.NEGATIVE_INFINITY : b.score,
                a.score == null ? Double.NEGATIVE_INFINITY : a.score));
        int winners = 0;
        for (Player player : ranked) {
            winners += player.score != null && player.score.equals(ranked.get(0).score) ? 1 : 0;
        }
        for (int i = 0; i < ranked.size(); i++) {
            Player player = ranked.get(i);
            boolean top = i < winners;
            player.position = top ? 1 : i + 1;
            player.outcome = match.numPlayers == 1 ? null : !top ? "LOSS" : winners > 1 ? "DRAW" : "WIN";
            User user = mUsers.get(player.userId);
            if (top && tournament.getAsJsonArray("prizes").size() > 0) {
                JsonObject prize = tournament.getAsJsonArray("prizes").get(0).getAsJsonObject();
                player.cashPrize = Math.round(prize.get("cash_prize").getAsDouble() / winners * 100) / 100.0;
                player.zPrize = prize.get("z_prize").getAsLong() / winners;
            }
            if ("FINISHED".equals(player.state)) {
                player.ticketzPrize = Math.round(tournament.get("ticketz_prize").getAsLong() * ticketzInfo(user).multiplier);
            }
            if (player.cashPrize > 0 || player.zPrize > 0 || player.ticketzPrize > 0) {
                credit(user, "MATCH_PRIZE", match.id, player.cashPrize, 0, player.zPrize, player.ticketzPrize);
            }
        }
        match.category = "COMPLETED";
        match.finishedAt = iso(System.currentTimeMillis());
        match.canChallengeRematch = match.numPlayers == 2;
    }

    private Object friendsActiveTournament(Req r) {
        Match found = null;
        for (Match match : mMatches.values()) {
            if (match.matchCode != null && isOpen(match) && !match.players.isEmpty()
                    && r.user.friends.contains(match.players.get(0).userId) && playerOf(match, r.user.id) == null) {
                found = match;
            }
        }
        return found == null ? new JsonObject() : map("match_id", found.id, "match_code", found.matchCode);
    }

    // ---- trophies, shoutouts, ticketz, promos, store ----

    private int metric(User user, String metric) {
        int count = 0;
        for (Match match : mMatches.values()) {
            Player player = playerOf(match, user.id);
            if (player != null && "COMPLETED".equals(match.category)) {
                count += "games".equals(metric) ? ("FINISHED".equals(player.state) ? 1 : 0) : ("WIN".equals(player.outcome) ? 1 : 0);
            }
        }
        return count;
    }

    private String trophyState(User user, String[] trophy) {
        return user.claimedTrophies.contains(trophy[0]) ? "CLAIMED"
                : metric(user, trophy[3]) >= Integer.parseInt(trophy[4]) ? "AWARDED" : "IN_PROGRESS";
    }

    private String trophyPicture(String[] trophy) {
        return getUrl() + "/img/trophy-" + trophy[0] + ".png";
    }

    private Map<String, Object> trophyJson(User user, String[] trophy) {
        int goal = Integer.parseInt(trophy[4]);
        return map("id", trophy[0], "name", trophy[1], "description", trophy[2],
                "prize", map("amount", Float.parseFloat(trophy[6]), "type", trophy[5]),
                "picture_url", trophyPicture(trophy), "progress", Math.min(goal, metric(user, trophy[3])),
                "goal", goal, "level", 1, "state", trophyState(user, trophy));
    }

    private Object trophies(User user) {
        List<Object> result = new ArrayList<>();
        for (String[] trophy : TROPHIES) {
            result.add(trophyJson(user, trophy));
        }
        return result;
    }

    private Object claimTrophy(Req r) {
        User user = self(r);
        for (String[] trophy : TROPHIES) {
            if (!trophy[0].equals(r.p[1])) {
                continue;
            }
            if (!"CLAIMED".equalsIgnoreCase(r.str("state"))) {
                throw error(422, "PARAMETER_VALIDATION_ERROR", "state", "Only claiming is possible");
            }
            if (!"AWARDED".equals(trophyState(user, trophy))) {
                throw error(422, "TROPHY_NOT_AWARDED", "state", "This trophy is not awarded or already claimed");
            }
            user.claimedTrophies.add(trophy[0]);
            long amount = Long.parseLong(trophy[6]);
            credit(user, "TROPHY_PRIZE", null, 0, 0, "Z".equals(trophy[5]) ? amount : 0, "ticketz".equals(trophy[5]) ? amount : 0);
            return trophyJson(user, trophy);
        }
        throw error(404, "NOT_FOUND", "trophy", "No trophy " + r.p[1]);
    }

    private String shoutoutText(User user) {
        for (String[] shoutout : SHOUTOUTS) {
            if (shoutout[0].equals(user.activeShoutout)) {
                return shoutout[1];
            }
        }
        return null;
    }

    private static Map<String, Object> shoutoutJson(User user, String[] shoutout) {
        return map("id", shoutout[0], "text", shoutout[1], "price", Integer.parseInt(shoutout[2]),
                "owned", "0".equals(shoutout[2]) || user.ownedShoutouts.contains(shoutout[0]),
                "active", shoutout[0].equals(user.activeShoutout));
    }

    private Object shoutouts(User user) {
        List<Object> result = new ArrayList<>();
        for (String[] shoutout : SHOUTOUTS) {
            result.add(shoutoutJson(user, shoutout));
        }
        return result;
    }

    private Object updateShoutout(Req r) {
        User user = self(r);
        JsonObject patch = r.json();
        for (String[] shoutout : SHOUTOUTS) {
            if (!shoutout[0].equals(r.p[1])) {
                continue;
            }
            boolean owned = Boolean.TRUE.equals(shoutoutJson(user, shoutout).get("owned"));
            if (patch.has("owned") && patch.get("owned").getAsBoolean() && !owned) {
                int price = Integer.parseInt(shoutout[2]);
                if (user.zBalance < price) {
                    throw error(422, "INSUFFICIENT_FUNDS", "price", "Not enough Z for this shoutout");
                }
                credit(user, "SHOUTOUT_PURCHASE", null, 0, 0, -price, 0);
                user.ownedShoutouts.add(shoutout[0]);
                owned = true;
            }
            if (patch.has("active")) {
                boolean active = patch.get("active").getAsBoolean();
                if (active && !owned) {
                    throw error(422, "SHOUTOUT_NOT_OWNED", "active", "Buy this shoutout first");
                }
                if (active) {
                    user.activeShoutout = shoutout[0];
                } else if (shoutout[0].equals(user.activeShoutout)) {
                    user.activeShoutout = null;
                }
            }
            return shoutoutJson(user, shoutout);
        }
        throw error(404, "NOT_FOUND", "shoutout", "No shoutout " + r.p[1]);
    }

    private TicketzInfo ticketzInfo(User user) {
        TicketzInfo info = new TicketzInfo();
        info.balance = user.ticketzBalance;
        info.progress = user.ticketzLifetime;
        info.multiplier = 1.0;
        info.nextMultiplier = 1.0;
        info.goal = user.ticketzLifetime;
        for (String[] tier : TIERS) {
            if (user.ticketzLifetime >= Long.parseLong(tier[3])) {
                info.multiplier = Double.parseDouble(tier[2]);
                info.nextMultiplier = info.multiplier;
            } else {
                info.nextMultiplier = Double.parseDouble(tier[2]);
                info.goal = Long.parseLong(tier[3]);
                break;
            }
        }
        return info;
    }

    private Object ticketzStatus() {
        List<Object> tiers = new ArrayList<>();
        for (String[] tier : TIERS) {
            tiers.add(map("id", Integer.parseInt(tier[0]), "name", tier[1], "multiplier", Float.parseFloat(tier[2]),
                    "ticketz", Integer.parseInt(tier[3]), "image", getUrl() + "/img/tier-" + tier[0] + ".png"));
        }
        return map("help_text", "Earn ticketz in every match; more lifetime ticketz raise your multiplier.", "tiers", tiers);
    }

    private Object ticketzPrizes() {
        List<Object> prizes = new ArrayList<>();
        String[][] catalogue = {{"1", "200", "1.00", "CASH", "$1 bonus cash"}, {"2", "1000", "5.00", "CASH", "$5 bonus cash"}};
        for (String[] prize : catalogue) {
            prizes.add(map("id", prize[0], "ticketz_cost", Long.parseLong(prize[1]), "cash_value", Float.parseFloat(prize[2]),
                    "type", prize[3], "title", prize[4], "subtitle", prize[1] + " ticketz", "description", "Redeem for " + prize[4],
                    "image_url", getUrl() + "/img/prize-" + prize[0] + ".png", "details_url", getUrl() + "/help/categories/2",
                    "banner", null));
        }
        return prizes;
    }

    private String[] promo(String code) {
        String upper = code.toUpperCase(Locale.US);
        for (String[] promo : PROMOS) {
            if (promo[0].equals(upper)) {
                return promo;
            }
        }
        if (upper.startsWith("INV")) {
            try {
                if (mUsers.containsKey(Long.parseLong(upper.substring(3)))) {
                    return new String[]{upper, "FRIEND", String.valueOf(FRIEND_INVITE_Z), "0"};
                }
            } catch (NumberFormatException ignored) {
            }
        }
        throw error(404, "DEPOSIT_PROMO_INVALID", "code", "Unknown promo code " + code);
    }

    private Map<String, Object> promoJson(User user, String[] promo, Boolean valid) {
        boolean usable = !user.claimedPromos.contains(promo[0]) && !promo[0].equals("INV" + user.id);
        return map("type", promo[1], "uses", mPromoUses.containsKey(promo[0]) ? mPromoUses.get(promo[0]) : 0,
                "code", promo[0], "cash_amount", Double.parseDouble(promo[3]), "z_amount", Integer.parseInt(promo[2]),
                "valid", valid != null ? valid : usable, "deposit_required", false);
    }

    private Object claimPromo(Req r) {
        User user = r.user;
        String[] promo = promo(r.p[0]);
        if (!Boolean.TRUE.equals(promoJson(user, promo, null).get("valid"))) {
            throw error(422, "DEPOSIT_PROMO_INVALID", "code", "This promo code cannot be used on this account");
        }
        user.claimedPromos.add(promo[0]);
        mPromoUses.put(promo[0], (mPromoUses.containsKey(promo[0]) ? mPromoUses.get(promo[0]) : 0) + 1);
        Transaction transaction = credit(user, "PROMO", null, 0, Double.parseDouble(promo[3]), Long.parseLong(promo[2]), 0);
        transaction.promoCode = promo[0];
        if ("FRIEND".equals(promo[1])) {
            User sender = mUsers.get(Long.parseLong(promo[0].substring(3)));
            credit(sender, "FRIEND_INVITE", null, 0, 0, FRIEND_INVITE_Z, 0).promoCode = promo[0];
            sender.friends.add(user.id);
            user.friends.add(sender.id);
        }
        return promoJson(user, promo, true);
    }

    private Object store(Req r) {
        double winnings = 0;
        for (Transaction transaction : r.user.transactions) {
            winnings += "MATCH_PRIZE".equals(transaction.type) ? transaction.cashAmount : 0;
        }
        return map("total_winnings", (int) winnings, "free_z_available", false, "free_z_amount", 0,
                "free_z_cooldown", 0, "seconds_to_free_z", 0, "account_upgrade_required", r.user.password == null,
                "offers", new Object[]{map("id", "1", "amount", 10, "bonus", 1), map("id", "2", "amount", 25, "bonus", 5)},
                "incentives", new ArrayList<>(), "payment_types", new String[]{"CREDIT_CARD", "PAYPAL"},
                "withdrawal_fee", 0, "withdrawal_fee_threshold", 0);
    }

    // ---- transactions ----

    private Transaction credit(User user, String type, String matchId, double cash, double bonus, long z, long ticketz) {
        user.cashBalance = Math.round((user.cashBalance + cash) * 100) / 100.0;
        user.bonusBalance = Math.round((user.bonusBalance + bonus) * 100) / 100.0;
        user.zBalance += z;
        user.ticketzBalance += ticketz;
        user.ticketzLifetime += Math.max(0, ticketz);
        Transaction transaction = new Transaction();
        transaction.id = String.valueOf(nextId());
        transaction.type = type;
        transaction.createdAt = iso(System.currentTimeMillis());
        transaction.userId = user.id;
        transaction.gameId = user.gameId;
        transaction.matchId = matchId;
        transaction.amount = cash + bonus + 0.0;
        transaction.cashAmount = cash + 0.0;
        transaction.bonusCashAmount = bonus + 0.0;
        transaction.cashBalance = user.cashBalance;
        transaction.zAmount = z;
        transaction.zBalance = user.zBalance;
        transaction.ticketzAmount = ticketz;
        transaction.ticketzBalance = user.ticketzBalance;
        user.transactions.add(0, transaction);
        return transaction;
    }

    private static Object transactionCategories() {
        return new Object[]{map("type", "all", "text", "All"), map("type", "matches", "text", "Matches"),
                map("type", "z", "text", "Z"), map("type", "cash", "text", "Cash"), map("type", "ticketz", "text", "Ticketz")};
    }

    private Object transactions(Req r) {
        User user = self(r);
        String category = r.query.get("category");
        String after = r.query.get("starting_after");
        int limit = r.query.containsKey("limit") ? Integer.parseInt(r.query.get("limit")) : 50;
        boolean started = after == null || "0".equals(after) || after.isEmpty();
        List<Transaction> page = new ArrayList<>();
        for (Transaction transaction : user.transactions) {
            if (!started) {
                started = transaction.id.equals(after);
                continue;
            }
            boolean wanted = category == null || "all".equals(category)
                    || ("matches".equals(category) && transaction.matchId != null)
                    || ("z".equals(category) && transaction.zAmount != 0)
                    || ("cash".equals(category) && (transaction.cashAmount != 0 || transaction.bonusCashAmount != 0))
                    || ("ticketz".equals(category) && transaction.ticketzAmount != 0);
            if (wanted && page.size() < limit) {
                page.add(transaction);
            }
        }
        return page;
    }

    // ---- support ----

    private Ticket ticket(User user, String id) {
        for (Ticket ticket : user.tickets) {
            if (ticket.id.equals(id)) {
                return ticket;
            }
        }
        throw error(404, "NOT_FOUND", "ticket_id", "No ticket " + id);
    }

    private Object createTicket(Req r) {
        User user = self(r);
        Ticket ticket = GSON.fromJson(r.json(), Ticket.class);
        if (ticket.subject == null || ticket.subject.trim().isEmpty()) {
            throw error(422, "PARAMETER_VALIDATION_ERROR", "subject", "Pick a subject");
        }
        if (ticket.message == null || ticket.message.trim().isEmpty()) {
            throw error(422, "PARAMETER_VALIDATION_ERROR", "message", "Write a message");
        }
        ticket.id = String.valueOf(nextId());
        ticket.comments = new ArrayList<>();
        ticket.hasUnreadComments = false;
        ticket.hasUserComments = false;
        ticket.createdAt = iso(System.currentTimeMillis());
        addComment(ticket, ticket.message, "user");
        user.tickets.add(0, ticket);
        return ticket;
    }

    private void addComment(Ticket ticket, String message, String author) {
        ticket.lastUpdated = iso(System.currentTimeMillis());
        ticket.comments.add(map("id", String.valueOf(nextId()), "created_at", ticket.lastUpdated,
                "last_updated", ticket.lastUpdated, "subject", ticket.subject, "message", message, "author", author));
    }

    private Object addTicketComment(Req r) {
        Ticket ticket = ticket(self(r), r.p[1]);
        String message = r.str("message");
        for (Map.Entry<String, JsonElement> entry : r.json().entrySet()) {
            if (message == null && entry.getValue().isJsonPrimitive()) {
                message = entry.getValue().getAsString();
            }
        }
        if (message == null || message.trim().isEmpty()) {
            throw error(422, "PARAMETER_VALIDATION_ERROR", "message", "Write a message");
        }
        addComment(ticket, message, "user");
        ticket.hasUserComments = true;
        return ticket;
    }

    // ---- helpers ----

    private long nextId() {
        return ++mNextId;
    }

    private String newToken() {
        return new BigInteger(160, mRandom).toString(36);
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String iso(long millis) {
        return isoFormat().format(millis);
    }

    private static String day(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }
}
