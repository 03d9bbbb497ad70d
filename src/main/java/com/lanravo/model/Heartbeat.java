package com.lanravo.model;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

/**
 * A progress score reported during a match.
 */
public class Heartbeat {
    @Expose private String id;
    @Expose private String matchId;
    @Expose private String playerId;
    @Expose private BigDecimal score;
    @Expose private String reportedAt;
}
