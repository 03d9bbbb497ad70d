/*
 * Attaches the app's identity, device, location and auth headers to backend requests, through two
 * paths. Retrofit's RequestInterceptor path adds headers to its requests. The OkHttp path rejects
 * empty or placeholder hosts and passes other domains through untouched. For Lanravo hosts it
 * resends with fresh headers: up to three times after network exceptions, after a 401 once the
 * token is refreshed through ApiCommon, and once after a 409 stale-location error when a forced
 * location update has finished. Header values sit in static fields written by instance setters, so
 * all instances share them, while the auth token belongs to each instance. ETagInterceptor
 * separately stores ETags per URL and sends them back as if-none-match.
 */
package com.lanravo.api;

import android.os.Build;

import androidx.annotation.NonNull;

import com.facebook.react.modules.network.NetworkInterceptorCreator;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RequestInterceptor;

public class LanravoInterceptor implements RequestInterceptor, Interceptor {
    /**
     * Static fields: a value set through one instance is seen by every instance and every thread
     * that builds headers.
     */
    private static String packageId;
    private static String gameId;
    private static String fingerPrint;
    private static String altFingerPrint;
    private static String deviceId;
    private static String MACAddress;
    private static String location;
    private static String acceptLanguage;
    private static String serverURL;
    /**
     * Used only to refresh the token after a 401.
     */
    private static ApiCommon apiCommon;
    /**
     * The token is per instance, unlike the static header fields; its accessors are synchronized.
     */
    private String mAuth;
    /**
     * Milliseconds slept between failed attempts, replaced by the X-Lanravo-Retry-After value
     * whenever a response carries that header.
     */
    private static final int RETRY_DEFAULT = 1500;
    /**
     * Limits the 401 token refreshes counted by api_attempt.
     */
    private static final int MAX_API_ATTEMPTS = 2;
    /**
     * Limits the attempts counted after exceptions.
     */
    private static final int MAX_SERVER_ATTEMPTS = 3;
    /**
     * Error names for which the response goes straight back to the caller without another attempt.
     */
    private static final String[] NO_RETRY_ERRORS = new String[]{"JOIN_NEEDS_FULL_REG", "INVALID_JOINTOURNAMENT_REQUEST", "JOIN_ALREADY_PLAYING_SYNC", "JOIN_INSUFFICIENT_FUND", "DEPOSIT_ERROR", "DEPOSIT_DUPLICATE_PAYMENT_INFO", "OFFER_EXPIRED", "DEPOSIT_BAD_OFFER", "DEPOSIT_PROMO_INVALID", "DEPOSIT_PENDING_WITHDRAWAL", "CREDIT_CARD_DEPOSIT_DISABLED", "INVALID_USER_ID", "PARAMETER_VALIDATION_ERROR"};

    /**
     * One permit: one thread at a time starts a forced location update, and the other threads wait
     * for it to finish.
     */
    private static Semaphore sLocationSemaphore = new Semaphore(1);

    public static final String TAG = "LANRAVO_INTERCEPTOR";

    @Override
    public void intercept(final RequestFacade requestFacade) {
        // Retrofit's addHeader appends values. On Lanravo hosts the OkHttp path later replaces
        // them through header(), so each name is sent once.
        requestFacade.addHeader("Authorization", getAuthHeader());

        String latLong = LanravoApplicationDelegate.getLocationUtils().getLastLocation();

        // The location header is sent only once a location is known.
        if(latLong != null) {
            requestFacade.addHeader("X-Lanravo-Location", latLong);
        }

        LanravoPreferences lanravoPreferences = LanravoPreferences.instance();
        requestFacade.addHeader("X-Lanravo-Fingerprint", fingerPrint);
        if(altFingerPrint != null) {
            requestFacade.addHeader("X-Lanravo-Alternate-Fingerprint", altFingerPrint);
        }
        requestFacade.addHeader("X-Lanravo-Ota-Version", lanravoPreferences.getOTAVersion());
        requestFacade.addHeader("X-Lanravo-Sdk-Version", "23.2.1.756");
        requestFacade.addHeader("X-Lanravo-Device-Id", deviceId);
        requestFacade.addHeader("X-Lanravo-Platform", "Android");
        requestFacade.addHeader("X-Lanravo-OS-Version", Build.VERSION.RELEASE);
        requestFacade.addHeader("X-Lanravo-Device", Build.MODEL);
        requestFacade.addHeader("X-Lanravo-Game", gameId);
        requestFacade.addHeader("X-Lanravo-Android-Package-Id", packageId);
        requestFacade.addHeader("Accept-Language", acceptLanguage);
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        String host = request.url().host();
        // An empty, "null" or "undefined" host gets a made-up response with code 0 instead of a
        // network call, so the caller gets a failure body rather than an exception.
        if (request.url() == null || host.equals("") || host.equals("null") || host.equals("undefined")) {
            ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Invalid request, please try again");
            return new Response.Builder()
                    .code(0)
                    .protocol(Protocol.HTTP_1_1)
                    .message("LanravoInterceptor Failure")
                    .body(body)
                    .request(request)
                    .build();
        }
        if (!host.endsWith(".lanravo.com") && (serverURL == null || !host.endsWith(okhttp3.HttpUrl.parse(serverURL).host()))) {
            try {
                // Requests to other hosts are passed through without Lanravo headers
                response = chain.proceed(request);
                ContraUtils.log(this.getClass().getSimpleName(), "d", String.format("REQUEST %s", request.url().toString()));
                ContraUtils.log(this.getClass().getSimpleName(), "d", String.format("RESPONSE %d", response.code()));
                if (response == null) {
                    ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Unable to contact server, please try again");
                    return new Response.Builder()
                            .code(0)
                            .message("LanravoInterceptor Failure")
                            .body(body)
                            .request(request)
                            .build();
                }
                return response;
            } catch (IOException ex) {
                // Errors from other hosts are passed back to the caller
                throw ex;
            }
        }
        // attempt counts exceptions and api_attempt counts token refreshes. The loop ends when
        // either one passes its maximum, or at the break after any response that is not retried.
        int attempt = 1;
        int api_attempt = 1;
        int retry = RETRY_DEFAULT;
        while (attempt <= LanravoInterceptor.MAX_SERVER_ATTEMPTS && api_attempt <= LanravoInterceptor.MAX_API_ATTEMPTS) {
            try {
                // Headers are applied again on every pass, so a refreshed token and the newest
                // location are sent. OkHttp throws on a null header value, and the catch below
                // counts that as a failed attempt.
                Request headerRequest = addLanravoHeaders(request);
                // The token is captured before sending, so a 401 can show whether another thread
                // has changed it meanwhile.
                String authHeader = getAuthHeader();
                response = chain.proceed(headerRequest);
                if (response.headers() != null) {
                    if (response.header("X-Lanravo-Retry-After") != null) {
                        // The value is used as milliseconds for the sleep below. A value that is
                        // not a number throws NumberFormatException, which is counted as a failed
                        // attempt.
                        retry = Integer.valueOf(response.header("X-Lanravo-Retry-After"));
                    }

                    // Order matters here: the no-retry names are checked for every non-2xx status
                    // before the 401 branch, so a 401 that carries a listed name goes back without
                    // a refresh.
                    if (response.code() >= 200 && response.code() < 300) {
                        //normal successful response. Nothing special to check for, respond as is.
                    } else if(isDeclinedDepositResponse(response) || isNonRetryErrorResponse(response)) {
                        // Any of these kinds of exceptions we can return back and should not retry
                    } else if (response.code() == 401) {//authorization error
                        // Example: token T1 is sent and is still current, so it is refreshed and
                        // api_attempt goes from 1 to 2, then the request is resent. A second 401
                        // makes api_attempt 3, the loop ends and that 401 is returned. If another
                        // thread already swapped the token, the request is resent without
                        // counting.
                        if(authHeader.equals(getAuthHeader())) {
                            // Only refresh if no other request has refreshed the token meanwhile
                            apiCommon.refreshToken();
                            api_attempt += 1;
                        }
                        // The response is closed only if another pass will follow, because the
                        // last one is handed to the caller still open.
                        if (api_attempt <= LanravoInterceptor.MAX_API_ATTEMPTS) {
                            response.close();
                        }
                        continue;
                    } else if (response.code() == 403) {
                        // Forbidden
                    } else if (isStaleLocationResponse(response)) {//stale request location error
                        ContraUtils.log(this.getClass().getSimpleName(), "i", "Received Stale Location Error");
                        // Force a location update and wait for it to finish
                        if(sLocationSemaphore.tryAcquire()) {
                            LanravoApplicationDelegate.getLocationUtils().getForceUpdatedLocation(updatedLocation -> sLocationSemaphore.release());
                        }
                        // Wait till the location update has finished before retrying
                        sLocationSemaphore.acquireUninterruptibly();
                        location = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
                        sLocationSemaphore.release();

                        ContraUtils.log(this.getClass().getSimpleName(), "i", String.format("Retry Location Header: %s", request.header("X-Lanravo-Location")));
                        // The request is resent once with the updated location header. Whatever
                        // comes back is returned through the break below.
                        request = addLanravoHeaders(request);
                        response.close();
                        response = chain.proceed(request);
                    }
                }
            } catch (final Exception e) {
                ContraUtils.log(this.getClass().getSimpleName(), "e", e, "Request failed; request: " + request.toString());
                // Example: the first failure makes attempt 2, so the thread sleeps and retries.
                // The third failure makes it 4, which exceeds 3, so it throws. An interrupted
                // sleep also ends in the throw.
                attempt += 1;
                if (attempt <= LanravoInterceptor.MAX_SERVER_ATTEMPTS) {
                    try {
                        Thread.sleep(retry);
                        continue;
                    } catch (final InterruptedException ex) {
                        ContraUtils.log(this.getClass().getSimpleName(), "e", ex, "Interrupted Exception");
                    }
                }
                // Wrapping the error keeps the exception type OkHttp declares for interceptors.
                throw new IOException(e.getMessage(), e);
            }
            // Any pass that does not continue ends the loop with the response it has.
            break;
        }
        // If no response was ever assigned, a made-up failure with code 0 is returned instead of
        // null.
        if (response == null) {
            ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), "Unable to contact server, please try again");
            return new Response.Builder()
                    .code(0)
                    .protocol(Protocol.HTTP_1_1)
                    .body(body)
                    .message("LanravoInterceptor Failure")
                    .request(request)
                    .build();
        }
        return response;
    }

    private Request addLanravoHeaders(Request request) {
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance();
        // header() replaces existing values rather than adding them, so passes that repeat do not
        // duplicate headers. Content-Type is forced to application/json on every backend request.
        Request.Builder builder = request.newBuilder();

        // The location is read fresh from the location utils on each call, so a forced update is
        // picked up on the retry.
        String latLong = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
        if (latLong != null) {
            builder = builder.header("X-Lanravo-Location", latLong
            );
        }

        if (altFingerPrint != null) {
            builder = builder.header("X-Lanravo-Alternate-Fingerprint", altFingerPrint
            );
        }

        builder = builder.header(
                "Authorization", getAuthHeader()
        ).header(
                "X-Lanravo-Fingerprint", fingerPrint
        ).header(
                "X-Lanravo-Sdk-Version", "23.2.1.756"
        ).header(
                "X-Lanravo-Ota-Version", lanravoPreferences.getOTAVersion()
        ).header(
                "X-Lanravo-Device-Id", deviceId
        ).header(
                "X-Lanravo-Platform", "Android"
        ).header(
                "X-Lanravo-OS-Version", Build.VERSION.RELEASE
        ).header(
                "X-Lanravo-Device", Build.MODEL
        ).header(
                "Content-Type", "application/json"
        ).header(
                "X-Lanravo-Game", gameId
        ).header(
                "X-Lanravo-Android-Package-Id", packageId
        ).header(
                "Accept-Language", acceptLanguage
        );
        Request newRequest = builder.build();

        ContraUtils.log(TAG, "d",
                String.format(Locale.getDefault(), "addLanravoHeaders complete -> [Game: %s, %s]", gameId, newRequest.url()));

        return newRequest;
    }

    /**
     * Only a 409 whose error name is JOIN_STALE_LOCATION, JOIN_NO_LOCATION or
     * JOIN_NO_CASH_LOCATION triggers the location retry.
     */
    private boolean isStaleLocationResponse(Response response) {
        if (response.code() != 409) {
            return false;
        }

        com.lanravo.model.Error error = com.lanravo.model.Error.fromResponse(response);

        if (error == null) {
            return false;
        }

        return "JOIN_STALE_LOCATION".equals(error.name) || "JOIN_NO_LOCATION".equals(error.name) || "JOIN_NO_CASH_LOCATION".equals(error.name);
    }
    /**
     * A 422 with the name DEPOSIT_ERROR is returned at once, like the no-retry list.
     */
    private boolean isDeclinedDepositResponse(Response response) {
        if (response.code() != 422) {
            return false;
        }

        com.lanravo.model.Error error = com.lanravo.model.Error.fromResponse(response);

        if (error == null) {
            return false;
        }

        return "DEPOSIT_ERROR".equals(error.name);
    }

    /**
     * There is no status check, so any non-2xx response whose error name is in NO_RETRY_ERRORS
     * stops further attempts.
     */
    private boolean isNonRetryErrorResponse(Response response) {
        com.lanravo.model.Error error = com.lanravo.model.Error.fromResponse(response);

        if (error == null) {
            return false;
        }

        String errorName = error.name;
        for(String noRetryError: LanravoInterceptor.NO_RETRY_ERRORS) {
            if (errorName.equals(noRetryError)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a stored ETag back as if-none-match and records new ETags. It is separate from the
     * retry logic and gets its managers by injection.
     */
    @Singleton
    public static class ETagInterceptor implements Interceptor {
        private static final String IF_NONE_MATCH = "if-none-match";
        private static final String E_TAG = "ETag";

        @Inject
        @NonNull
        PreferencesManager.LanravoManager mLanravoManager;

        @Inject
        @NonNull
        LanravoAssetManager mAssetManager;

        @Inject
        ETagInterceptor() { }

        @Override
        public Response intercept(@NonNull final Chain chain) throws IOException {

            final Request request = chain.request();
            final String sURL = request.url().toString();

            // ETags are keyed by the full URL string, query included, so the same path with a
            // different query has its own tag.
            final Request nextRequest = mLanravoManager.hasETag(sURL)
                    ? request.newBuilder().addHeader(IF_NONE_MATCH, mLanravoManager.getETag(sURL)).build()
                    : request;
            final Response response = chain.proceed(nextRequest);
            final String sEtag = response.header(E_TAG);

            // A missing or empty ETag leaves any stored tag as it is. Every response, a 304
            // included, is passed to the caller unchanged.
            if (sEtag != null && !sEtag.equals("")) {
                mLanravoManager.updateETag(sURL, sEtag);
            }
            return response;
        }
    }

    /**
     * Synchronized so that the 401 comparison in the retry loop sees the newest token written by
     * any thread.
     */
    public synchronized void setAuthHeader(String authHeader) {
        mAuth = authHeader;
    }
    public synchronized String getAuthHeader() {
        return mAuth;
    }
    /**
     * These setters write static fields, so calling them on any instance changes the headers built
     * by all instances.
     */
    public void setPackageId(String packageId) {
        LanravoInterceptor.packageId = packageId;
    }
    public void setGameId(String gameId) {
        LanravoInterceptor.gameId = gameId;
    }
    public void setLocation(String location) {
        LanravoInterceptor.location = location;
    }
    public void setDeviceId(String deviceId) {
        LanravoInterceptor.deviceId = deviceId;
    }
    public void setFingerPrint(String fingerPrint) {
        LanravoInterceptor.fingerPrint = fingerPrint;
    }
    public void setAltFingerPrint(String fingerPrint) {
        LanravoInterceptor.altFingerPrint = fingerPrint;
    }
    public void setMACAddress(String MACAddress) {
        LanravoInterceptor.MACAddress = MACAddress;
    }
    public void setAcceptLanguage(String acceptLanguage) {
        LanravoInterceptor.acceptLanguage = acceptLanguage;
    }
    /**
     * The host of this URL is treated like .lanravo.com when choosing the retry path.
     */
    public void setServerURL(String url) {
        LanravoInterceptor.serverURL = url;
    }
    public void setApiCommon(ApiCommon api) {
        LanravoInterceptor.apiCommon = api;
    }

    /**
     * Creates the shared interceptor on first use and returns the same instance afterwards.
     */
    public static class Creator implements NetworkInterceptorCreator {

        /**
         * Held statically, so every create() call from any Creator returns the same instance, and
         * the token set on it applies to all clients.
         */
        private static LanravoInterceptor sLanravoInterceptor = null;

        @Override
        public Interceptor create() {
            if(sLanravoInterceptor == null){
                sLanravoInterceptor = new LanravoInterceptor();
            }
            return sLanravoInterceptor;
        }

    }
}
