/*
 * Checked exception for a failed update that may carry the request URL, a numeric code and a
 * cause, all folded into its message.
 */
package com.lanravo.storage;

import java.util.Locale;

public class FileUpdateFailedException extends Exception {
    private final String requestUrl;
    private final int code;

    public FileUpdateFailedException(String message, String url, int code, Throwable e) {
        super(String.format(Locale.getDefault(),
                "Update Failed with Error: %s, Request: %s (%d)", message, url, code), e);
        this.requestUrl = url;
        this.code = code;
    }

    public FileUpdateFailedException(String message) {
        super(String.format(Locale.getDefault(), "Update Failed with Error: %s", message));
        // With no request, the URL stays null and the code is -1.
        this.requestUrl = null;
        this.code = -1;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public int getCode() {
        return code;
    }
}
