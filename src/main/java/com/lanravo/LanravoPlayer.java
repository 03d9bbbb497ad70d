/*
 * Builds a display record for one match participant from either a Player or a User, copying
 * identity and image fields and marking whether it belongs to the user id stored in
 * LanravoPreferences. The User path also needs the current match from LanravoContext to find the
 * player match id. Instances sort by their player match id read as a number.
 */
package com.lanravo;

import androidx.annotation.NonNull;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;

/**
 * Details of a player in a match, ordered by player match id.
 */
public class LanravoPlayer implements Comparable<LanravoPlayer>{

    private String userId;
    private String userName;
    private String avatarUrl;
    private String flagUrl;
    private String playerMatchId;
    private boolean isCurrentPlayer;

    public LanravoPlayer(@NonNull Player player) {
        String lanravoUserId = LanravoPreferences.instance().getCurrentUserId();
        this.userId = player.getUserId();
        this.userName = player.getName();
        this.avatarUrl = player.getAvatarUrl();
        this.flagUrl = player.getFlagUrl();
        this.playerMatchId = player.getId();
        // With no stored current user id, no player is marked as current.
        this.isCurrentPlayer = lanravoUserId != null && lanravoUserId.equals(player.getUserId());
    }

    LanravoPlayer(User user) {
        // A null user leaves every field null and the current-player flag false.
        if (user == null) {
            return;
        }

        Match match = LanravoContext.getCurrentMatch();
        String lanravoUserId = LanravoPreferences.instance().getCurrentUserId();
        this.userId = user.getId();
        this.userName = user.getUsername();
        this.avatarUrl = user.getAvatarUrl();
        this.flagUrl = user.getFlagUrl();
        // Without a current match the id is empty, so compareTo cannot parse it.
        this.playerMatchId = match != null ? match.getPlayerByUser(user).getId() : "";
        this.isCurrentPlayer = lanravoUserId != null && lanravoUserId.equals(user.getId());
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getPlayerMatchId() {
        return playerMatchId;
    }

    public boolean isCurrentPlayer() {
        return isCurrentPlayer;
    }

    @Override
    public int compareTo(@NonNull LanravoPlayer otherPlayer) {
        try {
            long myPlayerId = Long.parseLong(this.playerMatchId);
            long otherPlayerId = Long.parseLong(otherPlayer.playerMatchId);
            long delta = myPlayerId - otherPlayerId;
            // Only the sign of the difference matters, so ids "12" and "7" give a delta of 5 and
            // return 1.
            if (delta == 0) {
                return 0;
            }
            return delta > 0 ? 1 : -1;
        } catch (NumberFormatException e) {
            // An id that is null, empty or not numeric makes the pair compare as equal after the
            // trace is printed.
            e.printStackTrace();
        }
        return 0;
    }
}
