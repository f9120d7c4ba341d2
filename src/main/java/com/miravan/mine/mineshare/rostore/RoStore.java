package com.miravan.mine.mineshare.rostore;

import com.miravan.mine.mineshare.MineShareException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.UnaryOperator;

/**
 * Static HTTP client of the RoStore key-value store (DESIGN.md §4): GET, POST and DELETE of
 * {url}/{fullKey} with the header api-key; the header version on posts that carry one and in
 * answers (the stored version). Objects handed back by get and post carry the stored version plus
 * one, the version their next post must send. Every failure is a MineShareException.
 */
public final class RoStore {
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    private static final HttpClient client = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .connectTimeout(TIMEOUT)
            .build();

    private static volatile String url;
    private static volatile String apiKey;

    private RoStore() {
    }

    /** A 409 answer: the posted version is not the stored version plus one. */
    private static final class VersionConflict extends MineShareException {
        VersionConflict(String message) {
            super(message);
        }
    }

    /** Sets the store's base URL (e.g. http://localhost:8765) and api-key; a blank URL unsets it. */
    public static void configure(String url, String apiKey) {
        String base = url == null || url.isBlank() ? null : url.trim();
        while (base != null && base.endsWith("/")) base = base.substring(0, base.length() - 1);
        RoStore.apiKey = apiKey == null ? "" : apiKey;
        RoStore.url = base;
    }

    /** Reads the raw bytes stored under the key; a missing key fails. */
    public static VersionedObject<byte[]> get(Key key) {
        return get(key, byte[].class);
    }

    /** Reads the object stored under the key (JSON, or raw bytes for byte[]); a missing key fails. */
    public static <T> VersionedObject<T> get(Key key, Class<T> tClass) {
        HttpResponse<byte[]> response = send(key, request(key).GET());
        Long stored = version(response);
        VersionedObject<T> result;
        try {
            result = VersionedObject.convert(key, tClass, response.body(), stored == null ? null : stored + 1);
        } catch (RuntimeException e) {
            result = null;
        }
        if (result == null)
            throw new MineShareException("The data stored under " + key.getDisplayKey() + " cannot be read.");
        return result;
    }

    /**
     * Stores the object. Without a version it always writes; with version V it writes only when V
     * is the stored version plus one (a missing key counts as 0). Returns the same object carrying
     * the version its next post must send.
     */
    public static <T> VersionedObject<T> post(VersionedObject<T> object) {
        if (object == null || object.getKey() == null || object.getObject() == null)
            throw new MineShareException("There is nothing to store.");
        Key key = object.getKey();
        byte[] data;
        try {
            data = object.getObjectData();
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null)
            throw new MineShareException("The data for " + key.getDisplayKey() + " cannot be written.");
        HttpRequest.Builder builder = request(key)
                .header("Content-Type", object.getObject() instanceof byte[] ? "application/octet-stream" : "application/json")
                .POST(HttpRequest.BodyPublishers.ofByteArray(data));
        if (object.getVersion() != null) builder.header("version", Long.toString(object.getVersion()));
        Long stored = version(send(key, builder));
        if (stored == null) stored = object.getVersion();
        return new VersionedObject<>(key, object.getObject(), stored == null ? null : stored + 1);
    }

    /** Removes the key; a missing key fails. */
    public static void delete(Key key) {
        send(key, request(key).DELETE());
    }

    /**
     * Applies the function to the object and posts the result. On a version conflict it reads the
     * stored object again, applies the function to that and posts once more.
     */
    public static <T> VersionedObject<T> update(VersionedObject<T> object, UnaryOperator<T> function) {
        if (object == null || object.getObject() == null)
            throw new MineShareException("There is nothing to store.");
        @SuppressWarnings("unchecked")
        Class<T> tClass = (Class<T>) object.getObject().getClass();
        Key key = object.getKey();
        try {
            return post(new VersionedObject<>(key, function.apply(object.getObject()), object.getVersion()));
        } catch (VersionConflict conflict) {
            VersionedObject<T> stored = get(key, tClass);
            return post(new VersionedObject<>(key, function.apply(stored.getObject()), stored.getVersion()));
        }
    }

    private static HttpRequest.Builder request(Key key) {
        if (key == null) throw new MineShareException("No key is given.");
        String base = url;
        if (base == null)
            throw new MineShareException("The store is not configured (rostore.url in config.yml).");
        StringBuilder path = new StringBuilder(base);
        for (String segment : key.getFullKey().split("/", -1)) {
            path.append('/').append(URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        try {
            return HttpRequest.newBuilder(URI.create(path.toString()))
                    .timeout(TIMEOUT)
                    .header("api-key", apiKey);
        } catch (IllegalArgumentException e) {
            throw new MineShareException("The store address " + base + " is not valid (rostore.url in config.yml).");
        }
    }

    private static HttpResponse<byte[]> send(Key key, HttpRequest.Builder builder) {
        HttpResponse<byte[]> response;
        try {
            response = client.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException e) {
            String reason = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            throw new MineShareException("The store at " + url + " cannot be reached: " + reason);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new MineShareException("The store call for " + key.getDisplayKey() + " was interrupted.");
        } catch (IllegalArgumentException e) {
            throw new MineShareException("The store address " + url + " is not valid (rostore.url in config.yml).");
        }
        int status = response.statusCode();
        if (status >= 200 && status < 300) return response;
        switch (status) {
            case 404 -> throw new MineShareException("Nothing is stored under " + key.getDisplayKey() + ".");
            case 409 -> throw new VersionConflict(key.getKeyType().isUpdateable()
                    ? key.getDisplayKey() + " was changed meanwhile, please try again."
                    : key.getDisplayKey() + " already exists, please choose another name.");
            case 403 -> throw new MineShareException("The store refused the api-key (rostore.api-key in config.yml).");
            default -> throw new MineShareException("The store answered " + status + " for " + key.getDisplayKey() + ".");
        }
    }

    /** The stored version the answer reports, or null when it has none. */
    private static Long version(HttpResponse<byte[]> response) {
        return response.headers().firstValue("version").map(v -> {
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }).orElse(null);
    }
}
