/*
 * Stand-in for OkGo's SPCookieStore (com.lzy.okgo.cookie.store), which no registry here serves:
 * keeps cookies per host in SharedPreferences (their Set-Cookie strings, one a line, parsed back
 * with Cookie.parse), drops expired ones and returns those that match a request url.
 */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore {

    private static final String PREFS_NAME = "okgo_cookie";

    private final SharedPreferences prefs;
    // host -> (name|domain|path -> cookie)
    private final Map<String, Map<String, Cookie>> cookies = new LinkedHashMap<String, Map<String, Cookie>>();

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            String host = entry.getKey();
            HttpUrl hostUrl = HttpUrl.parse("http://" + host + "/");
            if (hostUrl == null) {
                continue;
            }
            Map<String, Cookie> hostCookies = new LinkedHashMap<String, Cookie>();
            for (String line : ((String) entry.getValue()).split("\n")) {
                Cookie cookie = line.isEmpty() ? null : Cookie.parse(hostUrl, line);
                if (cookie != null && !isExpired(cookie)) {
                    hostCookies.put(key(cookie), cookie);
                }
            }
            cookies.put(host, hostCookies);
        }
    }

    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        String host = url.host();
        Map<String, Cookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<String, Cookie>();
            cookies.put(host, hostCookies);
        }
        for (Cookie cookie : newCookies) {
            if (isExpired(cookie)) {
                hostCookies.remove(key(cookie));
            } else {
                hostCookies.put(key(cookie), cookie);
            }
        }
        persist(host, hostCookies);
    }

    /**
     * Walks every host's cookies and returns the unexpired ones that match the url. OkGo's store
     * looks only at the entry for the request's host, with no match test, and deletes expired
     * cookies as it meets them; this stub just skips them.
     */
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        for (Map<String, Cookie> hostCookies : cookies.values()) {
            for (Cookie cookie : hostCookies.values()) {
                if (!isExpired(cookie) && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    private void persist(String host, Map<String, Cookie> hostCookies) {
        if (hostCookies.isEmpty()) {
            prefs.edit().remove(host).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : hostCookies.values()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(cookie.toString());
        }
        prefs.edit().putString(host, sb.toString()).apply();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }
}
