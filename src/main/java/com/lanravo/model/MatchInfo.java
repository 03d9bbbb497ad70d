/*
 * Builds a read-only snapshot of a match to start by combining tournament template data
 * (description, fees, name, cash and sync flags) with match data (id, connect token, players) and
 * a connection info supplied by the caller. The difficulty is copied from the global match rules
 * at construction time under the key lanravo_difficulty. Players are wrapped as LanravoPlayer and
 * sorted by their natural ordering. After construction the object only offers getters.
 */
package com.lanravo.model;

import com.lanravo.Lanravo;
import com.lanravo.LanravoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class MatchInfo {

  public static final String LANRAVO_DIFFICULTY =  "lanravo_difficulty";

  private final String            matchDescription;
  private final float             entryCash;
  private final int               entryPoints;
  private final String            id;
  private final String            templateId;
  private final String            name;
  private final boolean           isCash;
  private final boolean           isSynchronous;
  private final String            connectToken;
  private final String            lanravoDifficulty;
  private final List<LanravoPlayer> players;
  @Nullable
  private final SyncConnectionInfo connectionInfo;

  /**
   * The sync flag comes from the tournament, but the token comes from the match. connectionInfo is
   * taken from the argument, not from match.getConnectionInfo.
   */
  public MatchInfo(Tournament tournament, Match match, SyncConnectionInfo connectionInfo) {
    this.matchDescription = tournament.getDescription();
    this.entryCash = tournament.getCashFee();
    this.entryPoints = tournament.getZFee();
    this.id = match.getId();
    this.templateId = tournament.getId();
    this.name = tournament.getName();
    this.isCash = tournament.isCash();
    this.isSynchronous = tournament.isSynchronous();
    this.connectToken = match.getConnectToken();
    this.lanravoDifficulty = Lanravo.getMatchRules().get(LANRAVO_DIFFICULTY);
    this.players = getSKZPlayerArray(match);
    this.connectionInfo = connectionInfo;
  }

  /**
   * Builds a new sorted list on each call; match.getPlayers must not be null here, because the
   * loop iterates it directly.
   */
  private List<LanravoPlayer> getSKZPlayerArray(Match match) {
    List<LanravoPlayer> newPlayers = new ArrayList<>();
    for (Player player : match.getPlayers()) {
      newPlayers.add(new LanravoPlayer(player));
    }
    Collections.sort(newPlayers);
    return newPlayers;
  }

  public String getMatchDescription() {
    return matchDescription;
  }

  public float getEntryCash() {
    return entryCash;
  }

  public int getEntryPoints() {
    return entryPoints;
  }

  public String getId() {
    return id;
  }

  public String getTemplateId() {
    return templateId;
  }

  public String getName() {
    return name;
  }

  public boolean isCash() {
    return isCash;
  }

  public boolean isSynchronous() {
    return isSynchronous;
  }
  /**
   * Uses the same rule as Match, but applies it to the tournament's sync flag and the connection
   * info passed to the constructor.
   */
  public boolean isCustomServerSync() {
    return this.isSynchronous && this.connectionInfo != null;
  }

  public boolean isLanravoServerSync() {
    return this.isSynchronous && this.connectionInfo == null;
  }

  public String getLanravoDifficulty() {
    return lanravoDifficulty;
  }

  public List<LanravoPlayer> getPlayers() {
    return players;
  }

  public String getConnectToken() {
    return connectToken;
  }

  @Nullable
  public SyncConnectionInfo getConnectionInfo() {
    return connectionInfo;
  }
}
