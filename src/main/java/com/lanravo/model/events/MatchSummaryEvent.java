package com.lanravo.model.events;

import com.lanravo.model.Match;

import java.util.ArrayList;

/**
 * The results of the matches that finished while the user was away.
 */
public class MatchSummaryEvent {
    public double totalCash;
    public int totalZ;
    public int totalTicketz;
    public ArrayList<Match> matches;
}
