/*
 * Checks RoStore's versioned writes against a RoStoreServer running in the same process. Each test
 * starts the server with key "k" and points the static client at it, so every RoStore call goes
 * over the server's URL, while the server's getData and getVersion read what was actually stored.
 * The client's configuration is static and shared, so the start method resets it before each test,
 * including after a test that switched to a wrong key.
 */
package com.miravan.mine.mineshare;

import static org.junit.jupiter.api.Assertions.*;

import com.miravan.mine.mineshare.rostore.Key;
import com.miravan.mine.mineshare.rostore.KeyType;
import com.miravan.mine.mineshare.rostore.RoStore;
import com.miravan.mine.mineshare.rostore.VersionedObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.rostore.RoStoreServer;

/** The store client's version rules against the in-process store. */
class RoStoreTest {
    private RoStoreServer store;
    private final Key key = new Key(KeyType.WORLD_PRIVATE, "notes", "w1");

    @BeforeEach
    void start() throws IOException {
        // Port 0 is passed, and the URL is read back from the server on the next line rather than
        // built from a fixed port.
        store = RoStoreServer.start(0, "k");
        RoStore.configure(store.getUrl(), "k");
    }

    @AfterEach
    void stop() {
        store.stop();
    }

    private static VersionedObject<byte[]> bytes(Key key, String text, Long version) {
        return new VersionedObject<>(key, text.getBytes(StandardCharsets.UTF_8), version);
    }

    private static String text(VersionedObject<byte[]> object) {
        return new String(object.getObject(), StandardCharsets.UTF_8);
    }

    @Test
    void versionsOfPostAndGet() {
        // On a fresh store the first unversioned post comes back at 2 and the next at 3, so 3 is
        // the stored version that the stale version 2 below is refused against.
        assertEquals(2L, RoStore.post(bytes(key, "a", null)).getVersion(), "the next post sends stored + 1");
        VersionedObject<byte[]> posted = RoStore.post(bytes(key, "b", null));
        assertEquals(3L, posted.getVersion(), "without a version a post always writes");
        assertThrows(MineShareException.class, () -> RoStore.post(bytes(key, "c", 2L)));
        // The refused post left the stored bytes at "b", read straight from the server.
        assertEquals("b", new String(store.getData(key.getFullKey()), StandardCharsets.UTF_8));
        // Posting with the current version 3 succeeds, and the get then reads "c" at version 4.
        RoStore.post(bytes(key, "c", posted.getVersion()));

        VersionedObject<byte[]> read = RoStore.get(key);
        assertEquals("c", text(read));
        assertEquals(4L, read.getVersion());
        RoStore.post(bytes(key, "d", read.getVersion()));
        assertEquals(4L, store.getVersion("world/w1/notes"));

        Key house = new Key(KeyType.PUBLIC, "house", "w1");
        // A PUBLIC key is posted at version 1; a second post at version 1 is refused, with an
        // "already exists" message in getUserInfo.
        RoStore.post(bytes(house, "1", 1L));
        MineShareException refused = assertThrows(MineShareException.class, () -> RoStore.post(bytes(house, "2", 1L)));
        assertTrue(refused.getUserInfo().contains("already exists"), refused.getUserInfo());
    }

    @Test
    void updateRereadsOnceOnAConflict() {
        VersionedObject<byte[]> stale = RoStore.post(bytes(key, "a", null));
        RoStore.post(bytes(key, "b", null));
        // stale still holds version 2 while 3 is stored, so the first post conflicts; update then
        // reads the stored "b", applies the function to it and posts "b+" at 4.
        VersionedObject<byte[]> updated = RoStore.update(stale, b -> (new String(b, StandardCharsets.UTF_8) + "+").getBytes(StandardCharsets.UTF_8));
        assertEquals("b+", text(RoStore.get(key)), "applied to the stored object, not the stale one");
        assertEquals(4L, updated.getVersion());

        // Someone writes between every read and post: one retry only, then the conflict reaches the caller.
        int[] calls = {0};
        assertThrows(MineShareException.class, () -> RoStore.update(stale, b -> {
            calls[0]++;
            RoStore.post(bytes(key, "other", null));
            return b;
        }));
        // Two calls: the first attempt and the single re-read. The function's own unversioned post
        // wins each time, so "other" stays stored.
        assertEquals(2, calls[0]);
        assertEquals("other", text(RoStore.get(key)));
    }

    @Test
    void missingKeyAndWrongApiKey() {
        assertThrows(MineShareException.class, () -> RoStore.get(key), "404");
        assertThrows(MineShareException.class, () -> RoStore.delete(key));
        RoStore.post(bytes(key, "a", null));
        RoStore.delete(key);
        assertNull(store.getData(key.getFullKey()));
        // The static client now sends the wrong key; the rejected post must store nothing.
        RoStore.configure(store.getUrl(), "wrong");
        assertThrows(MineShareException.class, () -> RoStore.post(bytes(key, "a", null)), "403");
        assertNull(store.getData(key.getFullKey()));
    }
}
