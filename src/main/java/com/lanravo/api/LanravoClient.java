/*
 * Configures Retrofit 1 RestAdapter builders for the game and payment backends and turns a built
 * adapter into typed API proxies. The networking setup installs one React Native OkHttp client
 * factory per process. Its clients pin certificates for the lanravo.com hosts, use React's cookie
 * jar, run the shared LanravoInterceptor and have 30-second timeouts. Every adapter builder passed
 * in then gets a client from that factory. Callers set both the endpoint and the client on the
 * builder before calling build().
 */
package com.lanravo.api;

import android.content.Context;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.jakewharton.retrofit.Ok3Client;
import com.lanravo.storage.LanravoPreferences;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit.RestAdapter;

public class LanravoClient {
    /**
     * The throwing constructor keeps the class static-only.
     */
    private LanravoClient() {
        throw new RuntimeException("LanravoClient should only be used statically");
    }

    public static void setup(final RestAdapter.Builder builder,
                             final LanravoPreferences preferences,
                             final Context context) {
        // The endpoint is read from preferences once, here, so a later change to the stored URL
        // does not reach an adapter that is already built.
        builder.setEndpoint(preferences.getLanravoGameUrl());
    }

    public static void setupTransactions(final RestAdapter.Builder builder,
                             final LanravoPreferences preferences,
                             final Context context) {
        // Same as setup, but the builder points at the payment URL, so transaction APIs go to
        // their own base URL.
        builder.setEndpoint(preferences.getLanravoPaymentUrl());
    }

    /**
     * The proxy takes its base URL and HTTP client from the adapter passed in, so it must come
     * from a builder that went through setup and the networking setup.
     */
    public static LanravoApi getApiInstance(final RestAdapter restAdapter) {
        return restAdapter.create(LanravoApi.class);
    }
    public static PaymentApi getPaymentApiInstance(final RestAdapter restAdapter) {
        return restAdapter.create(PaymentApi.class);
    }

    public static UserApi getUserApiInstance(final RestAdapter restAdapter) {
        return restAdapter.create(UserApi.class);
    }

    /**
     * The volatile flag and the synchronized method together ensure the factory is installed at
     * most once, even if several adapters are set up at the same time.
     */
    private static volatile boolean sInitializedHttpClientFactory = false;
    public synchronized static void setupReactNetworkingInterceptor(RestAdapter.Builder restBuilder,
                             final ApiCommon common,
                             final LanravoPreferences preferences) {
        /*
         * The React Native client factory is only installed once; later calls reuse it.
         */
        if(!sInitializedHttpClientFactory) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            preferences.isProductionEnvironment();
            // OkHttp refuses a connection to a host that matches one of these wildcard patterns
            // unless the server's chain holds a key with one of the listed hashes. Other hosts are
            // not pinned.
            builder.certificatePinner(new CertificatePinner.Builder()
                    .add("*.lanravo.com", "sha256/kWHniJIDfk68gxsXLlFxt8VTFQVs/NU6GWXIuk6JOIc=")
                    .add("*.lanravo.com", "sha256/HnuS3KH4cv7KyV+Vba5v9uIeLr59JBKpcBbBTSRJLgY=")
                    .add("*.lanravo.com", "sha256/HcIbtDCc9dQKfgK1C2tbdkBA/J/3SndvLiO4liLcueI=")
                    .add("*.lanravo.com", "sha256/xGp852vt/Vr/dmXXEqpfAa/V2Alyv/IXLxAyoOuILeU=")
                    .add("*.ts.lanravo.com", "sha256/kWHniJIDfk68gxsXLlFxt8VTFQVs/NU6GWXIuk6JOIc=")
                    .add("*.ts.lanravo.com", "sha256/HnuS3KH4cv7KyV+Vba5v9uIeLr59JBKpcBbBTSRJLgY=")
                    .build());

            builder.cookieJar(new ReactCookieJarContainer());
            // Creator always returns one shared LanravoInterceptor, so these clients share its
            // header values and auth token.
            builder.interceptors().add(new LanravoInterceptor.Creator().create());

            // OkHttp's own silent retry is switched off, so the loop in LanravoInterceptor alone
            // decides when a request is sent again.
            builder.retryOnConnectionFailure(false);

            builder.connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS);

            OkHttpClientProvider.setOkHttpClientFactory(
                    new OkHttpClientFactory() {
                        @Override
                        public OkHttpClient createNewNetworkModuleClient() {
                            // Each call builds a new client from the captured builder, so every
                            // module client gets the same pins, cookie jar, interceptor and
                            // timeouts.
                            return builder.build();
                        }
            });

            sInitializedHttpClientFactory = true;
        }

        // This runs on every call, not only the first, so each RestAdapter gets its own client
        // from the installed factory, wrapped for Retrofit 1 by Ok3Client.
        restBuilder.setClient(new Ok3Client(OkHttpClientProvider.createClient()));
    }
}
