/*
 * Holds one match record, built either from a React Native bridge map or restored from an Android
 * Parcel, and written back to a Parcel so it can pass between components. The map constructor
 * turns missing or null keys into empty strings, zeros, false or empty lists. It also decides
 * whether the match is synchronous from the connect token and the custom server connection. The
 * Parcel constructor and writeToParcel must handle fields in the same order and encoding. Start
 * and finish strings are parsed only when first asked for, through the shared static formatter,
 * and cached in the two Date fields.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;
import com.lanravo.Lanravo;
import com.lanravo.util.ReadableMapUtils;

import io.vokal.soong.Model;
import io.vokal.soong.annotation.Unique;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({"WeakerAccess", "unused"})
@Unique(columns = "id")
public class Match extends Model implements Parcelable {

  // One formatter shared by all instances; the static block below sets it to UTC, so the quoted Z
  // suffix is read as UTC rather than the device zone.
  public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
  private static final String ID = "id";
  private static final String NAME = "name";
  private static final String TOURNAMENT_ID = "tournament_id";
  private static final String STARTED_AT = "started_at";
  private static final String FINISHED_AT = "finished_at";
  private static final String CATEGORY = "category";
  private static final String TYPE = "type";
  private static final String CAN_CHALLENGE_REMATCH = "can_challenge_rematch";
  private static final String IS_REMATCH = "is_rematch";
  private static final String SHARE = "share";
  private static final String REPLAY_URL = "replay_url";
  private static final String PLAYERS = "players";
  private static final String NUM_PLAYERS = "num_players";
  private static final String RANDOM_NUMBER_SEED = "random_number_seed";
  private static final String RANDOM_NUMBER_SEEDS = "random_number_seeds";
  private static final String MERSENNE = "MERSENNE";
  private static final String RECORD_REPLAY = "record_replay";
  private static final String RANDOM_NUMBER_STRATEGY = "random_number_strategy";
  private static final String RULES = "rules";
  private static final String CONNECT_TOKEN = "connect_token";
  private static final String MATCHMAKER_MATCH_ID = "matchmaker_match_id";
  private static final String CUSTOM_SERVER_CONNECTION = "custom_server_connection";
  private static final String COMPLETED = "COMPLETED";
  private static final String PENDING = "PENDING";

  static {
    PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  // Caches for the two date getters; they are not written to the Parcel, so a restored match
  // parses its strings again on first access.
  private Date startedAtDate = null;
  private Date finishedAtDate = null;

  @Expose
  @Unique
  private String id;

  @Expose
  private String name;

  @Expose
  private long tournamentId;

  @Expose
  private String startedAt;

  @Expose
  private String finishedAt;

  @Expose
  private String category;

  @Expose
  private String type;

  @Expose
  private boolean canChallengeRematch;

  @Expose
  private boolean isRematch;

  @Expose
  private String replayUrl;

  @Expose
  private int numPlayers;

  @Expose
  private List<Player> players;

  @Expose
  private long randomNumberSeed;

  // Unlike its neighbours it carries no @Expose; it changes only through setSeen and is carried
  // through the Parcel as one byte.
  private boolean seen;

  // Kept as longs; getRandomNumberSeeds narrows each to its low 32 bits.
  @Expose
  private long[] randomNumberSeeds;

  @Expose
  private boolean recordReplay;

  @Expose
  private String randomNumberStrategy;

  @Expose
  private List<Tournament.Rule> rules;

  @Expose
  private boolean isSynchronous;

  @Expose
  private String connectToken;

  @Expose
  private String matchmakerMatchId;

  // Null when the match has no custom server connection; both sync checks below rely on this.
  @Expose
  @Nullable
  private SyncConnectionInfo connectionInfo;

  // Reads fields in the exact order writeToParcel writes them; a change on one side must be
  // mirrored on the other or every later field is misread.
  protected Match(Parcel input) {
    id = input.readString();
    name = input.readString();
    tournamentId = input.readLong();
    startedAt = input.readString();
    finishedAt = input.readString();
    category = input.readString();
    type = input.readString();
    canChallengeRematch = input.readByte() != 0;
    isRematch = input.readByte() != 0;
    replayUrl = input.readString();
    connectToken = input.readString();
    matchmakerMatchId = input.readString();
    randomNumberSeed = input.readLong();
    numPlayers = input.readInt();
    byte tmpSeen = input.readByte();
    seen = tmpSeen == 2 ? null : tmpSeen != 0;
    // A marker byte of 1 means a list follows; 0 restores null, mirroring the null check in
    // writeToParcel.
    if (input.readByte() == 1) {
      players = new ArrayList<>();
      input.readList(players, Player.class.getClassLoader());
    } else {
      players = null;
    }
    if (input.readByte() == 1) {
      rules = new ArrayList<>();
      input.readList(rules, Tournament.Rule.class.getClassLoader());
    } else {
      rules = null;
    }
    // Yields null when writeToParcel wrote a null seed array.
    randomNumberSeeds = input.createLongArray();
    recordReplay = input.readByte() != 0;
    randomNumberStrategy = input.readString();
    isSynchronous = input.readByte() != 0;
    // The connection info travels as a JSON string; when none was written the string is null and
    // fromJson returns null, keeping connectionInfo null.
    connectionInfo = Lanravo.GSON.fromJson(input.readString(), SyncConnectionInfo.class);
  }

  // Each optional key is checked with hasKey and isNull before it is read, so absent values become
  // "" for strings, false for booleans, 0 for numbers and an empty list for players and rules.
  protected Match(ReadableMap match) {
    this.id = ReadableMapUtils.getLongString(match, ID, "");
    this.name = match.hasKey(NAME) && !match.isNull(NAME) ? match.getString(NAME) : "";
    this.startedAt = match.hasKey(STARTED_AT) && !match.isNull(STARTED_AT) ? match.getString(STARTED_AT) : "";
    this.finishedAt = match.hasKey(FINISHED_AT) && !match.isNull(FINISHED_AT) ? match.getString(FINISHED_AT) : "";
    this.category = match.hasKey(CATEGORY) && !match.isNull(CATEGORY) ? match.getString(CATEGORY) : "";
    this.type = match.hasKey(TYPE) && !match.isNull(TYPE) ? match.getString(TYPE) : "";
    this.canChallengeRematch = match.hasKey(CAN_CHALLENGE_REMATCH) && !match.isNull(CAN_CHALLENGE_REMATCH) && match.getBoolean(CAN_CHALLENGE_REMATCH);
    this.isRematch = match.hasKey(IS_REMATCH) && !match.isNull(IS_REMATCH) && match.getBoolean(IS_REMATCH);

    // The replay URL sits inside a nested share map; a missing share map or a missing URL both
    // give "".
    ReadableMap share = match.hasKey(SHARE) && !match.isNull(SHARE) ? match.getMap(SHARE) : null;
    this.replayUrl = share != null && share.hasKey(REPLAY_URL) && !share.isNull(REPLAY_URL) ? share.getString(REPLAY_URL) : "";

    // Bridge numbers arrive as doubles and the cast truncates toward zero, so 12345.0 becomes
    // 12345L.
    this.randomNumberSeed = match.hasKey(RANDOM_NUMBER_SEED) && !match.isNull(RANDOM_NUMBER_SEED) ? (long) match.getDouble(RANDOM_NUMBER_SEED) : 0L;
    this.randomNumberStrategy = match.getString(RANDOM_NUMBER_STRATEGY);
    this.numPlayers = match.hasKey(NUM_PLAYERS) && !match.isNull(NUM_PLAYERS) ? match.getInt(NUM_PLAYERS) : 0;
    this.players = match.hasKey(PLAYERS) && !match.isNull(PLAYERS) ? Player.createFromReadableArray(match.getArray(PLAYERS)) : new ArrayList<>();
    this.rules = match.hasKey(RULES) && !match.isNull(RULES) ? Tournament.Rule.createFromReadableArray(match.getArray(RULES)) : new ArrayList<>();
    this.recordReplay = match.hasKey(RECORD_REPLAY) && !match.isNull(RECORD_REPLAY) && match.getBoolean(RECORD_REPLAY);

    // For live sync and custom server matches
    this.connectToken = match.hasKey(CONNECT_TOKEN) && !match.isNull(CONNECT_TOKEN) ? match.getString(CONNECT_TOKEN) : "";
    this.connectionInfo = match.hasKey(CUSTOM_SERVER_CONNECTION) && !match.isNull(CUSTOM_SERVER_CONNECTION) ? new SyncConnectionInfo(match.getMap(CUSTOM_SERVER_CONNECTION)) : null;
    // True when either a connect token or a custom server connection is present; for example an
    // empty token with a connection map gives true, and isCustomServerSync then returns true.
    this.isSynchronous = this.connectToken.length() != 0 || this.connectionInfo != null;

    // Reading errors leave the tournament id unset
    boolean hasTournamentId = match.hasKey(TOURNAMENT_ID) && !match.isNull(TOURNAMENT_ID);
    // A missing or null key gives 0; otherwise the double is truncated, so 42.0 becomes 42.
    try { this.tournamentId = hasTournamentId ? (long) match.getDouble(TOURNAMENT_ID) : 0; } catch (Exception e) { }

    this.matchmakerMatchId = ReadableMapUtils.getLongString(match, MATCHMAKER_MATCH_ID, "");

    // Without this key randomNumberSeeds stays null, and getRandomNumberSeeds then returns null.
    if (match.hasKey(RANDOM_NUMBER_SEEDS) && !match.isNull(RANDOM_NUMBER_SEEDS)) {
      assignRandomNumberSeeds(match.getArray(RANDOM_NUMBER_SEEDS));
    }
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public long getTournamentId() {
    return tournamentId;
  }

  // Parsing with a ParsePosition returns null instead of throwing when the text does not match.
  // For the "" the map constructor stores, the result is null, and because the cache stays null
  // the parse is tried again on each call.
  public Date getStartedAt() {
    if (startedAtDate == null && startedAt != null) {
      startedAtDate = PARSER.parse(startedAt, new ParsePosition(0));
    }
    return startedAtDate;
  }

  public Date getFinishedAt() {
    if (finishedAtDate == null && finishedAt != null) {
      finishedAtDate = PARSER.parse(finishedAt, new ParsePosition(0));
    }
    return finishedAtDate;
  }

  // Returns a new array on each call. Each value is masked to its low 32 bits before the cast, so
  // 4294967295 becomes -1 and 4294967296 becomes 0.
  public int[] getRandomNumberSeeds() {
    if (randomNumberSeeds == null) {
      return null;
    }
    int[] seeds = new int[randomNumberSeeds.length];
    for (int i = 0; i < seeds.length; i++) {
      // convert to int, keeping the low 32 bits
      seeds[i] = (int) (randomNumberSeeds[i] & 0xFFFFFFFFl);
    }
    return seeds;
  }

  public List<Tournament.Rule> getRules() {
    // Never returns null; for null rules it returns a fresh empty list, so adding to that list
    // does not change the match.
    return rules == null ? new ArrayList<>() : rules;
  }

  public String getCategory() {
    return category;
  }

  // The constant is compared against the category, so a null category gives false instead of
  // throwing.
  public boolean isPending() {
    return PENDING.equals(getCategory());
  }

  public boolean isCompleted() {
    return COMPLETED.equals(getCategory());
  }

  public String getType() {
    return type;
  }

  public boolean canChallengeRematch() {
    return canChallengeRematch;
  }

  public boolean isRematch() {
    return isRematch;
  }

  public String getReplayUrl() {
    return replayUrl;
  }

  public int getNumPlayers() {
    return numPlayers;
  }

  public List<Player> getPlayers() {
    return players;
  }

  public long getRandomNumberSeed() {
    return randomNumberSeed;
  }

  public boolean getRecordReplay() {
    return recordReplay;
  }

  // Returns the first player whose user id equals the user's id. It iterates the players list
  // directly, so that list must be non-null here; a map-built match always has one.
  @Nullable
  public Player getPlayerByUser(User user) {
    if (user == null) { return null; }
    for (Player player : getPlayers()) {
      if (player.getUserId().equals(user.getId())) {
        return player;
      }
    }
    return null;
  }

  public void setPlayers(List<Player> players) {
    this.players = players;
  }

  // Creates the list on demand, so this works after setPlayers(null) or after restoring a Parcel
  // that carried no players.
  public void addPlayer(Player player) {
    if (players == null) {
      players = new ArrayList<>();
    }
    players.add(player);
  }

  // A live event is one whose type is exactly UNLIMITED_ENTRY; a null type gives false.
  public boolean isLiveEvent() {
    return "UNLIMITED_ENTRY".equals(getType());
  }

  public boolean hasBeenSeen() {
    return seen;
  }

  public void setSeen() {
    seen = true;
  }

  public String getConnectToken() {
    return connectToken;
  }

  // Both sync checks require isSynchronous and split on connectionInfo, so at most one of them is
  // true. A map-built match with only a token falls under the next method.
  public boolean isCustomServerSync() {
    return this.isSynchronous && this.connectionInfo != null;
  }

  public boolean isLanravoServerSync() {
    return this.isSynchronous && this.connectionInfo == null;
  }

  public String getMatchmakerMatchId() {
    return matchmakerMatchId;
  }

  public SyncConnectionInfo getConnectionInfo() {
    return connectionInfo;
  }

  // The parameter holds the seed array, not a match; each double element is truncated to a long.
  private void assignRandomNumberSeeds(ReadableArray match) {
    randomNumberSeeds = new long[match.size()];
    for (int i = 0; i < match.size(); ++i) {
      randomNumberSeeds[i] = (long)match.getDouble(i);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeLong(tournamentId);
    dest.writeString(startedAt);
    dest.writeString(finishedAt);
    dest.writeString(category);
    dest.writeString(type);
    dest.writeByte((byte) (canChallengeRematch ? 1 : 0));
    dest.writeByte((byte) (isRematch ? 1 : 0));
    dest.writeString(replayUrl);
    dest.writeString(connectToken);
    dest.writeString(matchmakerMatchId);
    dest.writeLong(randomNumberSeed);
    dest.writeInt(numPlayers);
    dest.writeByte((byte) (seen ? 1 : 0));
    if (players == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeList(players);
    }
    if (rules == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeList(rules);
    }
    dest.writeLongArray(randomNumberSeeds);
    dest.writeByte((byte) (recordReplay ? 1 : 0));
    dest.writeString(randomNumberStrategy);
    dest.writeByte((byte) (isSynchronous ? 1 : 0));
    // Written as JSON through the shared Gson instance, or as a null string when there is no
    // connection.
    dest.writeString(connectionInfo == null ? null : Lanravo.GSON.toJson(connectionInfo));
  }

  // True only when the strategy string equals MERSENNE exactly; a null strategy gives false.
  public boolean isStrategyMersenne() {
    return MERSENNE.equals(randomNumberStrategy);
  }

  // Lets Android recreate a Match from a Parcel through the protected Parcel constructor.
  public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
    @Override
    public Match createFromParcel(Parcel in) {
      return new Match(in);
    }

    @Override
    public Match[] newArray(int size) {
      return new Match[size];
    }
  };

  @Nullable
  public static Match createFromReadableMap(@Nullable ReadableMap match) {
    return match == null ? null : new Match(match);
  }

  @Override
  public String toString() {
    // For example category COMPLETED, id 7, tournament 3, name Final and two players give
    // "COMPLETED [7:3] Final (2p)".
    return String.format("%s [%s:%s] %s (%dp)", this.category, this.id, this.tournamentId, this.name, this.numPlayers);
  }
}
