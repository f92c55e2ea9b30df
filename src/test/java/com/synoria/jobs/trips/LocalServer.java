package com.synoria.jobs.trips;

import com.common.utils.tools.CommonVersionDef;
import com.sun.net.httpserver.HttpServer;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.VersionDef;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server on 127.0.0.1 that answers each path with the text set for it and records the paths
 * asked and the bodies sent.
 */
final class LocalServer {
    final Map<String, String> answers = new ConcurrentHashMap<>();
    final List<String> asked = new CopyOnWriteArrayList<>();
    final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    LocalServer() throws IOException {
        // Port 0 lets the system choose a free port; url() reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            // One entry goes to asked, then one to bodies, per request, so an index found in asked
            // picks that request's body.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = answers.get(path);
            byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, where 0 would mean a chunked one;
            // an unset path gets 404 and an empty body.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * Points every server setting of the app (each changeable http field of VersionDef and
     * CommonVersionDef) here, and drops the HttpServicesImp that read the old ones.
     */
    void pointTheAppHere() throws Exception {
        for (Class<?> settings : new Class<?>[] {VersionDef.class, CommonVersionDef.class}) {
            for (Field field : settings.getFields()) {
                int mod = field.getModifiers();
                // Only static, non-final String fields holding an http address are swapped; a
                // static final field cannot be set this way.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == String.class
                        && String.valueOf(field.get(null)).startsWith("http")) {
                    field.set(null, url());
                }
            }
        }
        VersionDef.XMPP_HOST = "127.0.0.1"; // no chat server: a closed port of this machine
        VersionDef.XMPP_PORT = 9;
        // With the cached instance gone, the next one is built from the swapped addresses.
        Field instance = HttpServicesImp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    void stop() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
