/*
 * Bridges React Native JS to the native match flow. joinMatch, after getting a location when
 * needed, asks the server through requestJoin to join a match and passes the match JSON back to
 * JS. That path and the startMatch React method both reach the private startMatch, which sets the
 * current match, starts abort watching and stores the pending match. On a background thread it
 * then checks replay recording permission before launchMatch runs on the UI thread. launchMatch
 * either connects to the sync server or parks the game start in sGameStartRunnable, running it at
 * once or when executeGameStartRunnable is called after the tutorial.
 */
package com.lanravo.react.modules;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.GameTutorialFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.ReportScoreManager;

import java.util.UUID;

import javax.inject.Inject;

import dagger.BindsInstance;
import dagger.Subcomponent;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Native side of joining and starting a match: joins on the server, makes the match current,
 * watches it for aborts, stores it as pending and hands it to the game (after the replay
 * permission, the pregame tutorial or the sync server connection when needed).
 */
@ReactModule(name = ReactVersusManagerModule.REACT_CLASS)
public class ReactVersusManagerModule extends ReactContextBaseJavaModule implements
        LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ReactVersusManagerModule> {

    public static final String REACT_CLASS = "ReactVersusManager";
    private static final String TAG = "REACT_VERSUS_MANAGER";

    /**
     * Pending game start shared by all instances; launchMatch sets it, executeGameStartRunnable
     * takes and clears it, and a later launchMatch replaces one that never ran.
     */
    private static Runnable sGameStartRunnable;

    @Inject
    @NonNull
    Context mContext;

    @Inject
    @NonNull
    LocationUtils mLocationUtils;

    @Inject
    @NonNull
    PermissionUtils mPermissionUtils;

    @Inject
    @NonNull
    ReportScoreManager mReportScoreManager;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    public ReactVersusManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        inject(LanravoApplicationDelegate.getComponent(), this);
    }

    /**
     * Builds the Component subcomponent from the app component, binding this module instance and
     * an empty ProviderModule, then injects the fields.
     */
    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, ReactVersusManagerModule module) {
        component.reactVersusModuleBuilder()
                .ReactVersusModule(module)
                .providerModule(new ProviderModule())
                .build()
                .inject(module);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Joins a match of the tournament on the server and starts it. successCallback gets the match
     * JSON (server field names); errorCallback gets the HTTP status (-1 without a response) and the
     * message.
     */
    @ReactMethod
    public void joinMatch(ReadableMap tournamentMap, Callback errorCallback, Callback successCallback) {
        Tournament tournament = Tournament.createFromReadableMap(tournamentMap);
        User user = LanravoUserPreferences.instance(mContext).getUser();
        ApiClient apiClient = LanravoApplicationDelegate.getApiClient();
        // A missing tournament, user or API client reports status -1 without sending any request.
        if (tournament == null || user == null || apiClient == null) {
            errorCallback.invoke(-1, "No tournament or no signed in user");
            return;
        }
        // a fresh location goes with the join request (location header), asking for the permission if needed
        if (mPermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && mLocationUtils.getLastLocation() != null) {
            requestJoin(apiClient.user(), user, tournament, errorCallback, successCallback);
        } else {
            // Without the permission or a cached location, the join waits for a forced location
            // update and is sent from its callback; the location value itself is not used here.
            mLocationUtils.getForceUpdatedLocation(location ->
                    requestJoin(apiClient.user(), user, tournament, errorCallback, successCallback));
        }
    }

    /**
     * Starts a match that JS already holds (e.g. an accepted rematch).
     */
    @ReactMethod
    public void startMatch(ReadableMap tournamentMap, ReadableMap matchMap) {
        Tournament tournament = Tournament.createFromReadableMap(tournamentMap);
        Match match = Match.createFromReadableMap(matchMap);
        // Either map failing to parse ends the call with only a log entry.
        if (tournament == null || match == null) {
            ContraUtils.log(TAG, "e", "startMatch: missing tournament or match");
            return;
        }
        startMatch(tournament, match);
    }

    /**
     * Starts the game whose start waits for the pregame tutorial.
     */
    public static void executeGameStartRunnable() {
        // Reading and clearing before running means a second call finds null and does nothing; the
        // run is posted to the UI thread, so any thread may call this.
        final Runnable runnable = sGameStartRunnable;
        sGameStartRunnable = null;
        if (runnable != null) {
            UiThreadUtil.runOnUiThread(runnable);
        }
    }

    private void requestJoin(UserApi userApi, User user, final Tournament tournament,
                             final Callback errorCallback, final Callback successCallback) {
        // Every join request carries a new random UUID.
        userApi.joinMatch(user.getId(), UUID.randomUUID().toString(),
                new UserApi.JoinMatch(mContext, tournament), new retrofit.Callback<Match>() {
                    @Override
                    public void success(Match match, Response response) {
                        // Serializes the Match with snake_case names, so a field such as userId is
                        // written as user_id.
                        JsonObject json = new GsonBuilder()
                                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                .create().toJsonTree(match).getAsJsonObject();
                        // a player's user_id as the server sends it, a number: Player(ReadableMap) reads it back only as one
                        for (JsonElement player : json.getAsJsonArray("players")) {
                            // Each player must carry user_id; getAsLong rewrites it as a numeric
                            // property.
                            player.getAsJsonObject().addProperty("user_id", player.getAsJsonObject().get("user_id").getAsLong());
                        }
                        // JS gets the match JSON before the native start begins.
                        successCallback.invoke(json.toString());
                        startMatch(tournament, match);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ContraUtils.log(TAG, "e", "joinMatch failed: " + error.getMessage());
                        // Status -1 stands for a failure without an HTTP response, such as a
                        // network error.
                        errorCallback.invoke(error.getResponse() != null ? error.getResponse().getStatus() : -1,
                                error.getMessage());
                    }
                });
    }

    private void startMatch(final Tournament tournament, final Match match) {
        LanravoContext.setCurrentMatch(tournament, match);

        User user = LanravoUserPreferences.instance(mContext).getUser();
        Player player = match.getPlayerByUser(user);
        // The user and player ids become null when no user is stored or the user is not among the
        // match players, and are passed on as null.
        AbortObserver.getInstance().startObservingMatch(user != null ? user.getId() : null, match.getId(),
                player != null ? player.getId() : null);
        // Posted to the UI thread because a Lifecycle observer must be added on the main thread.
        UiThreadUtil.runOnUiThread(() ->
                ProcessLifecycleOwner.get().getLifecycle().addObserver(AbortObserver.getInstance()));

        mReportScoreManager.setPendingMatch(mContext);

        // the screen recording permission dialog blocks its caller until answered
        new Thread(() -> {
            HomeActivity homeActivity = HomeActivity.getHomeActivity();
            if (homeActivity != null && ReplayUtil.isReplayRecordingEnabled(homeActivity, match, tournament)) {
                homeActivity.checkScreenRecordPermission();
            }
            // launchMatch runs only after the permission check returns, so the game never starts
            // while the permission dialog is waiting.
            UiThreadUtil.runOnUiThread(() -> launchMatch(tournament, match));
        }, "LanravoMatchStart").start();
    }

    private void launchMatch(Tournament tournament, Match match) {
        final HomeActivity homeActivity = HomeActivity.getHomeActivity();
        // Without a HomeActivity nothing starts, and sGameStartRunnable is left as it was.
        if (homeActivity == null) {
            ContraUtils.log(TAG, "e", "launchMatch: no HomeActivity");
            return;
        }
        if (match.isLanravoServerSync()) {
            // the game starts once the sync server has connected both players
            YojimboSyncBridge.connectClient(match, tournament);
            // Returns without setting sGameStartRunnable, so this path never starts the game
            // through executeGameStartRunnable.
            return;
        }

        // The runnable captures this HomeActivity and may run later, after the tutorial.
        sGameStartRunnable = () -> GameUtils.startGame(homeActivity);

        LanravoPreferences preferences = LanravoPreferences.instance(mContext);
        String tutorialImageUrl = tournament.getTutorialImageUrl();
        // The tutorial shows only when an image URL exists and only once per tournament id; it is
        // marked viewed before it is shown, so an interrupted tutorial is not shown again.
        // Example: the first launch of a tournament with a URL shows the tutorial, and the next
        // launch starts the game directly.
        if (!TextUtils.isEmpty(tutorialImageUrl) && !preferences.isTournamentTutorialViewed(tournament.getId())) {
            preferences.setTournamentTutorialViewed(tournament.getId(), true);
            // In this branch the start stays in sGameStartRunnable until executeGameStartRunnable
            // is called.
            GameTutorialFragment.newInstance(true, tutorialImageUrl)
                    .show(homeActivity.getSupportFragmentManager(), GameTutorialFragment.class.getSimpleName());
        } else {
            executeGameStartRunnable();
        }
    }

    /**
     * Empty Dagger module handed to the builder; it provides no bindings.
     */
    @dagger.Module
    public class ProviderModule {
    }

    @Subcomponent(modules = ProviderModule.class)
    public interface Component {
        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder ReactVersusModule(ReactVersusManagerModule module);

            Builder providerModule(ProviderModule provider);

            Component build();
        }

        void inject(ReactVersusManagerModule module);
    }
}
