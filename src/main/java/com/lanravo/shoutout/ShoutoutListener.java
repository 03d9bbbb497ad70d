package com.lanravo.shoutout;

import com.lanravo.model.Shoutout;

/**
 * Receives taps on taunts in the shoutout list and taunts that became the user's own.
 */
public interface ShoutoutListener {
    void onShoutoutClicked(Shoutout shoutout);

    void onShoutoutPicked(Shoutout shoutout);
}
