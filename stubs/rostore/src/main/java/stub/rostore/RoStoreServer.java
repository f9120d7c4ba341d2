// Stand-in for the RoStore key-value store server: keys live in memory as bytes plus a version,
// served over HTTP to the plug-in's store client. GET, POST and DELETE of /{key}; the header
// api-key on every call (403 when wrong); the header version on posts that carry one and in every
// answer about a stored key. A post without a version always writes; a post with version V writes
// only when V is the stored version plus one (a missing key counts as 0), else 409. A missing key
// is 404. Each write stores the version stored before plus one and answers it in the header.
package stub.rostore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RoStoreServer {

    private record Entry(byte[] data, long version) {}

    private final Map<String, Entry> keys = new HashMap<>();
    private final String apiKey;
    private final HttpServer server;
    private final ExecutorService executor;

    private RoStoreServer(HttpServer server, String apiKey) {
        this.server = server;
        this.apiKey = apiKey;
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "rostore-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on localhost; port 0 picks a free port (see {@link #getPort()}). */
    public static RoStoreServer start(int port, String apiKey) throws IOException {
        if (apiKey == null) throw new IllegalArgumentException("apiKey is required");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        RoStoreServer store = new RoStoreServer(http, apiKey);
        http.start();
        return store;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Test helper: the stored version of a full key, or null when it is missing. */
    public synchronized Long getVersion(String key) {
        Entry entry = keys.get(key);
        return entry == null ? null : entry.version();
    }

    /** Test helper: a copy of the bytes stored under a full key, or null when it is missing. */
    public synchronized byte[] getData(String key) {
        Entry entry = keys.get(key);
        return entry == null ? null : entry.data().clone();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("api-key"))) {
                answer(exchange, 403, null, "wrong api-key");
                return;
            }
            // getPath() is already percent-decoded.
            String key = exchange.getRequestURI().getPath().substring(1);
            if (key.isEmpty()) {
                answer(exchange, 400, null, "no key");
                return;
            }
            switch (exchange.getRequestMethod()) {
                case "GET" -> get(exchange, key);
                case "POST" -> post(exchange, key);
                case "DELETE" -> delete(exchange, key);
                default -> answer(exchange, 405, null, "GET, POST or DELETE only");
            }
        }
    }

    private void get(HttpExchange exchange, String key) throws IOException {
        Entry entry;
        synchronized (this) {
            entry = keys.get(key);
        }
        if (entry == null) {
            answer(exchange, 404, null, "no such key");
            return;
        }
        exchange.getResponseHeaders().set("version", Long.toString(entry.version()));
        exchange.sendResponseHeaders(200, entry.data().length == 0 ? -1 : entry.data().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(entry.data());
        }
    }

    private void post(HttpExchange exchange, String key) throws IOException {
        Long version = null;
        String header = exchange.getRequestHeaders().getFirst("version");
        if (header != null) {
            try {
                version = Long.parseLong(header.trim());
            } catch (NumberFormatException e) {
                answer(exchange, 400, null, "version is not a number");
                return;
            }
        }
        byte[] data;
        try (InputStream in = exchange.getRequestBody()) {
            data = in.readAllBytes();
        }
        long stored;
        boolean written;
        synchronized (this) {
            Entry entry = keys.get(key);
            stored = entry == null ? 0 : entry.version();
            written = version == null || version == stored + 1;
            if (written) {
                stored = stored + 1;
                keys.put(key, new Entry(data, stored));
            }
        }
        if (written) {
            answer(exchange, 200, stored, null);
        } else {
            answer(exchange, 409, stored == 0 ? null : stored,
                    "version " + version + " is not the stored version " + stored + " plus one");
        }
    }

    private void delete(HttpExchange exchange, String key) throws IOException {
        boolean removed;
        synchronized (this) {
            removed = keys.remove(key) != null;
        }
        if (removed) {
            answer(exchange, 200, null, null);
        } else {
            answer(exchange, 404, null, "no such key");
        }
    }

    private static void answer(HttpExchange exchange, int status, Long version, String text) throws IOException {
        if (version != null) exchange.getResponseHeaders().set("version", Long.toString(version));
        byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        if (body.length > 0) exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** java -jar stubs/rostore/target/rostore-stub.jar PORT APIKEY */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java -jar rostore-stub.jar PORT APIKEY");
            System.exit(2);
        }
        RoStoreServer store = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("RoStore stand-in listening on " + store.getUrl());
        // The server's dispatcher thread keeps the JVM running until it is killed.
    }
}
