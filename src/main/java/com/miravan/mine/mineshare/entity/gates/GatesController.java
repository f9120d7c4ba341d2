/*
 * Keeps one gates object per world in a static in-memory cache keyed by the world's UID string and
 * loads it from RoStore on first use. getWorldGates handles a cache miss by reading the store, or
 * by creating and posting an empty WorldGates if the read fails. update fetches through
 * getWorldGates, changes the cached object in place and posts it again.
 */
package com.miravan.mine.mineshare.entity.gates;

import com.miravan.mine.mineshare.MineShareException;
import com.miravan.mine.mineshare.rostore.Key;
import com.miravan.mine.mineshare.rostore.KeyType;
import com.miravan.mine.mineshare.rostore.RoStore;
import com.miravan.mine.mineshare.rostore.VersionedObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class GatesController {
    private static final Map<String, VersionedObject<WorldGates>> allGates = new HashMap<>();

    public static VersionedObject<WorldGates> getWorldGates(World world) {
        VersionedObject<WorldGates> versionedGates = allGates.get(world.getUID().toString());
        if (versionedGates == null) {
            Key key = new Key(KeyType.WORLD_PRIVATE, "gates", world);
            try {
                versionedGates = RoStore.get(key, WorldGates.class);
            } catch (MineShareException e) {
                // Any read failure, not only a missing entry, falls back to a fresh empty object
                // with a null version.
                versionedGates = new VersionedObject<>(key, new WorldGates(), null);
                try {
                    versionedGates = RoStore.post(versionedGates);
                } catch (MineShareException e1) {
                    Bukkit.getServer().getLogger().severe("Weren't able to store "+key.getFullKey()+", error="+e1.getMessage());
                }
            }
            // The object is cached even when the post above failed, so later calls reuse this
            // unstored object rather than trying the read again.
            allGates.put(world.getUID().toString(), versionedGates);
        }
        return versionedGates;
    }

    /**
     * Applies the changer to the world's gates object, and then stores it
     *
     * @param world Bukkit world where gates are stored
     * @param changer Lambda that modifies the real object
     */
    public static void update(World world, Consumer<WorldGates> changer) {
        VersionedObject<WorldGates> versioned = getWorldGates(world);
        // The change is made on the cached instance, so later getWorldGates calls see it even if
        // the post below fails.
        changer.accept(versioned.getObject());
        try {
            RoStore.post(versioned);
        } catch (MineShareException e) {
            Bukkit.getServer().getLogger().severe("Weren't able to store "+versioned.getKey().getFullKey()+", error="+e.getMessage());
        }
    }
}
