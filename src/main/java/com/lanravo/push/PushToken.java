package com.lanravo.push;

import com.google.gson.annotations.Expose;

/**
 * A Firebase registration token of this device.
 */
public class PushToken {
    @Expose private String id;
    @Expose private String token;

    public PushToken(String token) {
        this.token = token;
    }
}
