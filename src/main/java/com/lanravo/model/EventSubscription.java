package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * A user's subscription to the notifications of a tournament.
 */
public class EventSubscription {
    @Expose private String id;
    @Expose private String tournamentId;
}
