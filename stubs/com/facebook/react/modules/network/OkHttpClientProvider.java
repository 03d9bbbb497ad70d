// Stand-in for React Native's OkHttpClientProvider (no JS engine).
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {

    private static OkHttpClientFactory sFactory;

    public static void setOkHttpClientFactory(OkHttpClientFactory factory) {
        sFactory = factory;
    }

    public static OkHttpClient createClient() {
        if (sFactory != null) {
            return sFactory.createNewNetworkModuleClient();
        }
        // React Native's default also zeroes the timeouts; this keeps OkHttp's.
        return new OkHttpClient.Builder().cookieJar(new ReactCookieJarContainer()).build();
    }
}
