package com.synoria.jobs.booking;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.utils.tools.CommonVersionDef;
import com.sun.net.httpserver.HttpServer;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** A local HTTP server on 127.0.0.1 that answers each path ending with a set JSON text. */
final class LocalServer implements AutoCloseable {
    private final HttpServer server;
    final Map<String, String> answers = new ConcurrentHashMap<>();
    final Map<String, String> asked = new ConcurrentHashMap<>();
    /** Every request, as path and query, in the order they came. */
    final java.util.List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();

    LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back, so tests running side
        // by side never collide.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            // Keyed by the last path segment only, so a second request to the same endpoint
            // replaces the first; a missing query counts as empty.
            asked.put(path.substring(path.lastIndexOf('/') + 1), (query == null ? "" : query) + "&" + body);
            log.add(path + "?" + (query == null ? "" : query) + "&" + body);
            String answer = "{}";
            // Every key the path ends with is tried. Map order is not fixed, so among keys that
            // end one another, none is sure to win. A path that matches nothing gets "{}".
            for (Map.Entry<String, String> e : answers.entrySet()) {
                if (path.endsWith(e.getKey())) {
                    answer = e.getValue();
                }
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** The base URL, ending with a slash. */
    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's service address at this server (the service keeps the address it was made with). */
    void pointServices() {
        // Both copies of the address are set, and the held service instance is dropped so the next
        // one is built with this address.
        VersionDef.SERVICEURL = CommonVersionDef.SERVICEURL = url();
        ReflectionHelpers.setStaticField(HttpServicesImp.class, "instance", null);
    }

    /** Runs the main looper, and the engine's once the app has started, until done holds, for at most ten seconds. */
    static boolean idleUntil(BooleanSupplier done) {
        // The deadline is wall-clock time, not looper time; each round also advances the paused
        // main looper by 50 ms so delayed posts run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Null until the app has started its engine thread.
            if (SynoriaApplication.msgloopthread != null) {
                shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            }
            try {
                // Gives the server thread real time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller and reports the condition as unmet.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // A last pass so work posted during the final round runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
