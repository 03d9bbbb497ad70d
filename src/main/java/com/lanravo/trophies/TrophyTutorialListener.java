package com.lanravo.trophies;

/**
 * Receives the tap on the highlighted trophy of the trophy tutorial.
 */
public interface TrophyTutorialListener {
    void onTrophyTutorialClicked();
}
