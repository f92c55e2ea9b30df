// Stand-in for OkGo's SPCookieStore: keeps cookies per host in SharedPreferences, so they outlive the process.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore implements CookieStore {
    private final SharedPreferences prefs;
    /** Every cookie of each host, session ones included; only persistent ones go to the preferences. */
    private final java.util.Map<String, List<Cookie>> memory = new java.util.HashMap<String, List<Cookie>>();

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> all = read(url.host());
        for (Cookie c : cookies) {
            for (int i = all.size() - 1; i >= 0; i--) {
                Cookie old = all.get(i);
                if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) {
                    all.remove(i);
                }
            }
            all.add(c);
        }
        write(url.host(), all);
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> all = read(url.host());
        List<Cookie> live = new ArrayList<Cookie>();
        List<Cookie> result = new ArrayList<Cookie>();
        long now = System.currentTimeMillis();
        for (Cookie c : all) {
            if (c.expiresAt() > now) {
                live.add(c);
                if (c.matches(url)) {
                    result.add(c);
                }
            }
        }
        if (live.size() != all.size()) {
            write(url.host(), live);
        }
        return result;
    }

    private List<Cookie> read(String host) {
        List<Cookie> cached = memory.get(host);
        if (cached != null) {
            return new ArrayList<Cookie>(cached);
        }
        List<Cookie> list = new ArrayList<Cookie>();
        memory.put(host, list);
        // Each host is kept here as one JSON array, unlike OkGo, which stores serialized cookies
        // under separate keys.
        String json = prefs.getString(host, null);
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Cookie.Builder b = new Cookie.Builder().name(o.getString("name")).value(o.getString("value"))
                        .path(o.getString("path"));
                if (o.getBoolean("hostOnly")) {
                    b.hostOnlyDomain(o.getString("domain"));
                } else {
                    b.domain(o.getString("domain"));
                }
                if (o.getBoolean("persistent")) {
                    b.expiresAt(o.getLong("expiresAt"));
                }
                if (o.getBoolean("secure")) {
                    b.secure();
                }
                if (o.getBoolean("httpOnly")) {
                    b.httpOnly();
                }
                list.add(b.build());
            }
        } catch (JSONException e) {
            prefs.edit().remove(host).apply();
        }
        return new ArrayList<Cookie>(list);
    }

    private void write(String host, List<Cookie> cookies) {
        memory.put(host, new ArrayList<Cookie>(cookies));
        JSONArray array = new JSONArray();
        try {
            for (Cookie c : cookies) {
                if (!c.persistent()) {
                    continue;
                }
                array.put(new JSONObject().put("name", c.name()).put("value", c.value()).put("path", c.path())
                        .put("domain", c.domain()).put("hostOnly", c.hostOnly()).put("persistent", c.persistent())
                        .put("expiresAt", c.expiresAt()).put("secure", c.secure()).put("httpOnly", c.httpOnly()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(host, array.toString()).apply();
    }
}
