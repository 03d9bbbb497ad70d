package com.lanravo.trophies;

import com.lanravo.model.Trophy;

/**
 * Receives the claim of a completed trophy from the claimed-trophy dialog.
 */
public interface TrophyClaimListener {
    void onTrophyClaimClicked(Trophy trophy);
}
