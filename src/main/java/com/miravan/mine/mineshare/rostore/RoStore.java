package com.miravan.mine.mineshare.rostore;

import com.miravan.mine.mineshare.MineShareException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

/**
 * Static HTTP client of the RoStore key-value store: GET, POST and DELETE of {url}/{fullKey} with
 * the header api-key; the header version on posts that carry one and in answers (the stored
 * version). Objects handed back by get and post carry the stored version plus one, the version
 * their next post must send. Every failure is a MineShareException.
 */
public class RoStore {
    /**
     * One client is shared by every request; java.net.http.HttpClient may be used from several
     * threads at once.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * Null until configure runs; request() refuses to build any request before then.
     */
    private static String url;
    private static String apiKey;

    /** A 409 answer: the posted version is not the stored version plus one. */
    private static class VersionConflict extends MineShareException {
        VersionConflict(String message) {
            super(message);
        }
    }

    /** Sets the store's base URL (e.g. http://localhost:8765) and api-key, from config.yml. */
    public static void configure(String url, String apiKey) {
        RoStore.url = url;
        RoStore.apiKey = apiKey;
    }

    public static VersionedObject<byte[]> get(Key key) {
        return get(key, byte[].class);
    }

    public static <T> VersionedObject<T> get(Key key, Class<T> tClass) {
        HttpResponse<byte[]> response = send(key, request(key).GET());
        // The +1 turns the stored version into the one the next post must send, e.g. stored 4
        // gives 5.
        VersionedObject<T> result = VersionedObject.convert(key, tClass, response.body(), version(response) + 1);
        if (result == null)
            throw new MineShareException("The data stored under " + key.getDisplayKey() + " cannot be read");
        return result;
    }

    /**
     * Without a version the post always writes; with version V it writes only when V is the stored
     * version plus one (a missing key counts as 0).
     */
    public static <T> VersionedObject<T> post(VersionedObject<T> object) {
        HttpRequest.Builder builder = request(object.getKey())
                .POST(HttpRequest.BodyPublishers.ofByteArray(object.getObjectData()));
        // A new key posted with version 1 succeeds; a second post with 1 then gets 409.
        if (object.getVersion() != null) builder.header("version", Long.toString(object.getVersion()));
        HttpResponse<byte[]> response = send(object.getKey(), builder);
        // The answer reports the version just stored, so +1 again gives the version for the
        // following post.
        return new VersionedObject<>(object.getKey(), object.getObject(), version(response) + 1);
    }

    public static void delete(Key key) {
        send(key, request(key).DELETE());
    }

    /**
     * On a version conflict the stored object is read again, and the function applied to it is
     * posted once more.
     */
    public static <T> VersionedObject<T> update(VersionedObject<T> object, UnaryOperator<T> function) {
        try {
            // The function may run twice, once on the caller's copy and once on the fresh one, so
            // it must not rely on running only once.
            return post(new VersionedObject<>(object.getKey(), function.apply(object.getObject()), object.getVersion()));
        } catch (VersionConflict conflict) {
            // get already returns the stored version plus one, so this version is posted
            // unchanged; a second conflict is not caught and reaches the caller.
            VersionedObject<T> stored = get(object.getKey(), object.getObjectClass());
            return post(new VersionedObject<>(object.getKey(), function.apply(stored.getObject()), stored.getVersion()));
        }
    }

    private static HttpRequest.Builder request(Key key) {
        if (url == null)
            throw new MineShareException("The store is not configured (rostore.url in config.yml)");
        // Each part of the key is percent-encoded, so a name with '#', '?' or '%' stays whole.
        StringBuilder path = new StringBuilder(url);
        for (String part : key.getFullKey().split("/")) {
            // URLEncoder encodes form-style, turning spaces into '+'; the replace makes them path
            // spaces, e.g. my house becomes my%20house, while a literal '+' stays %2B.
            path.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return HttpRequest.newBuilder(URI.create(path.toString())).header("api-key", apiKey);
    }

    private static HttpResponse<byte[]> send(Key key, HttpRequest.Builder builder) {
        HttpResponse<byte[]> response;
        try {
            response = client.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException | InterruptedException e) {
            throw new MineShareException("The store at " + url + " cannot be reached: " + e);
        }
        // Only 200 counts as success; every other status, other 2xx ones included, ends in an
        // exception.
        switch (response.statusCode()) {
            case 200: return response;
            case 404: throw new MineShareException("Nothing is stored under " + key.getDisplayKey());
            // Thrown as VersionConflict so that update() can catch it and retry once.
            case 409: throw new VersionConflict(key.getKeyType().isUpdateable()
                    ? key.getDisplayKey() + " was changed meanwhile, please try again"
                    : key.getDisplayKey() + " already exists, please choose another name");
            case 403: throw new MineShareException("The store refused the api-key (rostore.api-key in config.yml)");
            default: throw new MineShareException("The store answered " + response.statusCode() + " for " + key.getDisplayKey());
        }
    }

    /** The stored version the answer reports. */
    private static long version(HttpResponse<byte[]> response) {
        // A missing header reads as 0, the version of a key that was never stored.
        return Long.parseLong(response.headers().firstValue("version").orElse("0"));
    }
}
