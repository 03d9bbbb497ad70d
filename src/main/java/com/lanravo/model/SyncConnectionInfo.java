/*
 * Copies a match's sync token, server IP, port and match id out of a React Native ReadableMap into
 * immutable strings. The constructor reads each key once. A key that is absent or maps to null
 * becomes an empty string, so no getter returns null.
 */
package com.lanravo.model;

import com.facebook.react.bridge.ReadableMap;

public class SyncConnectionInfo {

    private static final String MATCH_TOKEN = "externalSyncToken";
    private static final String IP = "ip";
    private static final String PORT = "port";
    private static final String MATCH_ID = "match_id";

    public SyncConnectionInfo(ReadableMap matchInfoReadableMap) {
        matchToken = matchInfoReadableMap.hasKey(MATCH_TOKEN) &&
                     !matchInfoReadableMap.isNull(MATCH_TOKEN) ?
                     matchInfoReadableMap.getString(MATCH_TOKEN) :
                     "";

        serverIP = matchInfoReadableMap.hasKey(IP) && !matchInfoReadableMap.isNull(IP) ?
                   matchInfoReadableMap.getString(IP) :
                   "";

        matchId = matchInfoReadableMap.hasKey(MATCH_ID) && !matchInfoReadableMap.isNull(MATCH_ID) ?
                  matchInfoReadableMap.getString(MATCH_ID) :
                  "";

        // The port stays a string, so "7777" comes back as "7777", and callers parse it if they
        // need a number.
        serverPort = matchInfoReadableMap.hasKey(PORT) && !matchInfoReadableMap.isNull(PORT) ?
                     matchInfoReadableMap.getString(PORT) :
                     "";
    }

    public String getMatchToken() {
        return matchToken;
    }

    public String getServerIP() {
        return serverIP;
    }

    public String getServerPort() {
        return serverPort;
    }

    public String getMatchId() {
        return matchId;
    }

    /**
     * Final fields, each assigned exactly once in the constructor.
     */
    private final String matchToken;
    private final String serverIP;
    private final String serverPort;
    private final String matchId;
}
