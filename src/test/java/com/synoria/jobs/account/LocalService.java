/*
 * Runs an HTTP server on the loopback address at a port the system picks, records every request it
 * gets and answers each with a JSON body looked up by the path's last segment. Creating it also
 * points the app's service and upload URLs at this server. Tests then put replies before the app
 * calls, read the recorded requests after, and stop the server in teardown.
 */
package com.synoria.jobs.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.utils.tools.CommonVersionDef;
import com.sun.net.httpserver.HttpServer;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.VersionDef;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's services on 127.0.0.1: replies by the last part of the path ("name#id" first for a
 * request about the user id), "00" by default.
 */
class LocalService {
    /**
     * Keys are a path's last segment such as "login.do", or "login.do#42" for a request whose
     * query carries userId=42; a missing key gets {"code":"00"}.
     */
    final Map<String, String> replies = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    LocalService() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // Records "path?query&body", e.g. "/outer/login.do?null&a=1" when there is no query,
            // so request() can match "/login.do?".
            requests.add(path + "?" + exchange.getRequestURI().getRawQuery() + "&" + body);
            String name = path.substring(path.lastIndexOf('/') + 1);
            // Only the query string is searched, not the body; the "?" prefix lets a first
            // parameter match too.
            Matcher user = Pattern.compile("[?&]userId=(\\d+)").matcher("?" + exchange.getRequestURI().getRawQuery());
            String about = user.find() ? replies.get(name + "#" + user.group(1)) : null;
            byte[] out = (about != null ? about : replies.getOrDefault(name, "{\"code\":\"00\"}")).getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Port 0 above left the choice to the system, so the real port is read back here.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        VersionDef.SERVICEURL = CommonVersionDef.SERVICEURL = base + "outer/";
        VersionDef.UPLOADSERVICEURL = CommonVersionDef.UPLOADSERVICEURL = base + "social/";
        // the service keeps the address it was made with
        Field instance = HttpServicesImp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field drops any instance made with earlier URLs.
        instance.set(null, null);
    }

    /**
     * Returns the first recorded request to that name, or null when none came.
     */
    String request(String name) {
        for (String r : requests) {
            if (r.contains("/" + name + "?")) {
                return r;
            }
        }
        return null;
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper until done, 5 s at most. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 25 ms, about 5 s; the last idle runs work posted after the final
        // check.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
