// Replacement of the S3 storage service the app uploads its files to: a small HTTP server on 127.0.0.1
// that keeps each object PUT at /bucket/key (path-style, as the SDK sends it with a set endpoint) and
// serves it back on GET. It checks no signature. Start: java -cp target/classes s3.S3Server [port]
package s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class S3Server {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> types = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    /** Starts the server on 127.0.0.1 at port, or on a free port when port is 0. */
    public S3Server(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint for the app's S3 setting, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many of the objects it holds have these bytes. */
    public long copies(byte[] data) {
        return objects.values().stream().filter(object -> Arrays.equals(object, data)).count();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            read.write(buffer, 0, n);
        }
        byte[] body = read.toByteArray();
        if ("PUT".equals(method) && path.indexOf('/', 1) > 0) {
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) {
                body = unchunk(body);
            }
            objects.put(path, body);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // S3 itself defaults to binary/octet-stream when no Content-Type is sent.
            types.put(path, type == null ? "application/octet-stream" : type);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else if ("GET".equals(method) && objects.containsKey(path)) {
            byte[] object = objects.get(path);
            exchange.getResponseHeaders().set("Content-Type", types.get(path));
            exchange.sendResponseHeaders(200, object.length == 0 ? -1 : object.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(object);
            }
        } else {
            // HEAD, DELETE and a bucket-creating PUT get 501 here, though S3 serves them; a bucket
            // listing GET gets NoSuchKey.
            byte[] error = ("<Error><Code>" + ("GET".equals(method) ? "NoSuchKey" : "NotImplemented")
                    + "</Code><Resource>" + path + "</Resource></Error>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("GET".equals(method) ? 404 : 501, error.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(error);
            }
        }
        exchange.close();
    }

    /** The data of an aws-chunked body: chunks of "hex-size;chunk-signature=...\r\n" data "\r\n", the last of size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            if (size == 0) {
                break;
            }
            data.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return data.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the server until the process ends and prints its endpoint. */
    public static void main(String[] args) throws IOException {
        S3Server s3 = new S3Server(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s3.url());
    }
}
