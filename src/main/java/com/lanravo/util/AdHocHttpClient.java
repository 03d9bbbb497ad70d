/*
 * Runs blocking GET requests through OkHttp without throwing for network or bad-URL failures:
 * those return a synthetic response with code 0, a JSON media type and a fixed message body.
 */
package com.lanravo.util;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Singleton
public class AdHocHttpClient {

    @VisibleForTesting
    static final String RANDOM_DEFAULT_URL = "http://random.default.com/";

    @Inject @NonNull OkHttpClient mClient;

    @Inject
    AdHocHttpClient() {}

    public AdHocHttpClient(OkHttpClient client) {
        mClient = client;
    }

    @NonNull
    public Response get(String url) {
        Request request = null;
        try {
            request = new Request.Builder().url(url).build();
            // Falls back to a new client when none was injected, such as after the no-argument
            // constructor without the member injector.
            mClient = (mClient == null) ? new OkHttpClient() :mClient;
            return mClient.newCall(request).execute();
        } catch(IOException e) {
            return defaultResponse(request, e.getMessage());
        } catch(IllegalArgumentException e) {
            return defaultResponse(e.getMessage());
        }
    }

    public Response defaultResponse(String message) {
        return defaultResponse(
                new Request.Builder().url(RANDOM_DEFAULT_URL).build(),
                message
        );
    }

    /**
     * OkHttp's Response.Builder needs a request, protocol, code and message, so a request and a
     * fixed HTTP_2 protocol are always supplied; a null message becomes an empty string.
     */
    private Response defaultResponse(Request request, String message) {
        ResponseBody body = ResponseBody.create(
                MediaType.parse("application/json"),
                "Unable to contact server, please try again"
        );
        return new Response.Builder()
                .code(0)
                .message(message == null ? "" : message)
                .body(body)
                .request(request)
                .protocol(Protocol.HTTP_2)
                .build();
    }




}
