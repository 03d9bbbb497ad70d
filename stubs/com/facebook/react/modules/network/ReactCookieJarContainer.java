// Stand-in for React Native's ReactCookieJarContainer (no JS engine): forwards to a delegate jar, no-op without one.
package com.facebook.react.modules.network;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class ReactCookieJarContainer implements CookieJar {

    private CookieJar mCookieJar;

    public void setCookieJar(CookieJar cookieJar) {
        mCookieJar = cookieJar;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (mCookieJar != null) {
            mCookieJar.saveFromResponse(url, cookies);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return mCookieJar != null ? mCookieJar.loadForRequest(url) : Collections.<Cookie>emptyList();
    }
}
