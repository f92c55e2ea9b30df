/*
 * Starts a local MQTT broker on a free loopback port, points VersionDef's MQTT settings at it, and
 * plays the system's part in the app's push. Robolectric only records started services, so
 * nextStarted takes their intents from the queue and the methods build and run the services. The
 * constructor must run before the login so the app connects here; runTheSession comes after the
 * login, publish once it is connected, and close last.
 */
package com.synoria.jobs.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.synoria.services.DealPushMsgService;
import com.synoria.services.PushService;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Debian's mosquitto on a free port of this machine, the app's MQTT settings pointing there, and
 * the host's part of the push: the services that the app starts for it are run.
 */
public final class PushBroker implements AutoCloseable {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Process broker;
    /**
     * Null until runTheSession builds it; close checks for that.
     */
    private ServiceController<PushService> push;

    public PushBroker() throws Exception {
        int port;
        // Binding to port 0 gets a free port, and the socket is closed again so the broker can
        // take the port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes(StandardCharsets.UTF_8));
        String mosquitto = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        broker = new ProcessBuilder(mosquitto, "-c", conf.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Waits up to 100 × 100 ms, that is 10 s, for the port to accept; after that it continues
        // anyway.
        for (int i = 0; i < 100 && !listens(port); i++) {
            Thread.sleep(100);
        }
        VersionDef.MQTT_DOMAIN = "127.0.0.1";
        VersionDef.MQTT_PORT = port;
    }

    private static boolean listens(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The next service of that type that the app started, passing over the others. */
    Intent nextStarted(Class<?> type) {
        // Consumes the started-service queue: intents for other services are taken off and lost to
        // later calls. Returns null once the queue is empty.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Runs the push session that the login started (it stops and starts it) until it is connected. */
    public void runTheSession() throws InterruptedException {
        push = Robolectric.buildService(PushService.class).create();
        for (Intent start; (start = nextStarted(PushService.class)) != null; ) {
            // Each queued start, including any stop-and-start from the login, is delivered in
            // order to the one service instance.
            push.withIntent(start).startCommand(0, 1);
        }
        // Waits up to 100 × 50 ms, that is 5 s, for the connection; it returns even when still
        // unconnected.
        for (int i = 0; i < 100 && !PushService.isConnected(); i++) {
            Thread.sleep(50);
        }
    }

    /** Publishes the messages on this device's topic; each reaches DealPushMsgService, as the system starts it. */
    public void publish(String... messages) throws Exception {
        MqttClient publisher = new MqttClient("tcp://127.0.0.1:" + VersionDef.MQTT_PORT, "push-test", new MemoryPersistence());
        publisher.connect();
        for (String json : messages) {
            // Topic is "nav/" plus the device's id from Tools.getIemi, at QoS 1 and not retained.
            publisher.publish("nav/" + Tools.getIemi(), json.getBytes(StandardCharsets.UTF_8), 1, false);
        }
        publisher.disconnect();
        publisher.close();
        // Polls up to 200 × 50 ms, that is 10 s, until one DealPushMsgService start per message
        // has been run. Each start gets a new service instance and the next start id.
        for (int handed = 0, i = 0; handed < messages.length && i < 200; i++) {
            Intent deal = nextStarted(DealPushMsgService.class);
            if (deal == null) {
                Thread.sleep(50);
            } else {
                Robolectric.buildService(DealPushMsgService.class, deal).create().startCommand(0, ++handed);
            }
        }
        // Runs work that the services posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() throws InterruptedException {
        if (push != null) {
            push.destroy();
        }
        broker.destroy();
        // Waits for the broker to exit, so its port is free again.
        broker.waitFor();
    }
}
