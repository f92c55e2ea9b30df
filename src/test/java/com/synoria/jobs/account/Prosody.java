package com.synoria.jobs.account;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.VersionDef;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Map;

/**
 * Debian's prosody with the project's config (stubs/prosody) on 127.0.0.1, a free port and its own
 * data folder (removed after), started once for the test run with users 42, 77, 78 and 43 (the chat
 * password that the login stores for "secret" + id; 43 is the account that the app's server makes
 * when the user registers), 42 a contact of 77 and 78, and the call centres that the app's server
 * runs: the support room that registration opens, and one in each of two countries, 42 the manager
 * of the one in the car's country (which the map engine's stand-in leaves unnamed, ""); the app's
 * XMPP settings point at it.
 */
public class Prosody {
    private static int port;
    private static File data;

    public static synchronized void start() throws Exception {
        if (port == 0) {
            data = Files.createTempDirectory("prosody").toFile();
            String config = new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath();
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            String host = CommonVersionDef.XMPP_SERVICE_NAME;
            for (String user : new String[] {"42", "77", "78", "43"}) {
                run(data, "prosodyctl", "--config", config, "register", user, host, SHA1Util.Md5("secret" + user)).waitFor();
            }
            File rosters = new File(data, host.replace(".", "%2e") + "/roster");
            rosters.mkdirs();
            String entry = "[\"%s@" + host + "\"] = { subscription = \"both\", name = \"%s\", groups = {} }";
            Files.write(new File(rosters, "42.dat").toPath(), ("return { [false] = { version = 1 }, "
                    + String.format(entry, 77, "Bob") + ", " + String.format(entry, 78, "Cy") + " };").getBytes());
            for (String user : new String[] {"77", "78"}) {
                Files.write(new File(rosters, user + ".dat").toPath(),
                        ("return { [false] = { version = 1 }, " + String.format(entry, 42, "Ann") + " };").getBytes());
            }
            new File(data, "callcenter%2eexample").mkdirs();
            Files.write(new File(data, "callcenter%2eexample/rooms.dat").toPath(),
                    "return { supportteam = { id = 1, name = \"sCallCenterGroup1\", type = 1 } };".getBytes());
            new File(data, "callcenter%2echat%2eexample").mkdirs();
            Files.write(new File(data, "callcenter%2echat%2eexample/rooms.dat").toPath(), ("return { desk = { id = 8, "
                    + "name = \"sCallCenterGroup2\", type = 2, countryCode = \"\", roles = { [\"42@" + host + "\"] = 10 } }, "
                    + "paris = { id = 9, name = \"sCallCenterGroup3\", type = 2, countryCode = \"FRA\" } };").getBytes());
            // prosody stops when the test JVM ends, however it ends: it closes the shell's input
            Process server = run(data, "sh", "-c", "prosody -F --config \"$0\" & read end; kill $!; wait", config);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    server.getOutputStream().close();
                    server.waitFor();
                    Files.walk(data.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                } catch (Exception e) {
                    server.destroy();
                }
            }));
            for (int i = 0; i < 100; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception notYet) {
                    Thread.sleep(100);
                }
            }
        }
        VersionDef.XMPP_HOST = "127.0.0.1";
        VersionDef.XMPP_PORT = port;
        VersionDef.XMPP_SERVICE_NAME = CommonVersionDef.XMPP_SERVICE_NAME;
    }

    /** Stops the server's process (stalled: it takes what is sent and answers nothing), or lets it go on. */
    public static void stall(boolean stalled) throws Exception {
        String pid = new String(Files.readAllBytes(new File(data, "prosody.pid").toPath())).trim();
        new ProcessBuilder("kill", stalled ? "-STOP" : "-CONT", pid).start().waitFor();
    }

    private static Process run(File data, String... command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(data, "out.txt"));
        Map<String, String> env = builder.environment();
        env.put("PROSODY_DATA", data.getAbsolutePath());
        env.put("XMPP_PORT", String.valueOf(port));
        return builder.start();
    }
}
