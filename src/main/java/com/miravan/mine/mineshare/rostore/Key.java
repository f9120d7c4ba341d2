package com.miravan.mine.mineshare.rostore;

import com.miravan.mine.mineshare.MineShareException;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A key in the store. The display key is what players type or see (public/house,
 * private/house); the full key is the path sent to the store, distinct per owner:
 * public/NAME, user/PLAYER-UUID/NAME, world/WORLD-UID/NAME, realm/REALM-UUID/NAME.
 */
public class Key {
    private static final String EXAMPLE = "e.g. public/hello-world-house or private/my-house";

    private final KeyType keyType;
    private final String name;
    private final String scopeId;

    public Key(KeyType keyType, String name, Player player) {
        this(keyType, name, player.getUniqueId().toString());
    }

    public Key(KeyType keyType, String name, World world) {
        this(keyType, name, world.getUID().toString());
    }

    /**
     * A key owned by the given id (a realm's UUID string for REALM_PRIVATE); PUBLIC keys have no
     * owner, so the id is dropped.
     */
    public Key(KeyType keyType, String name, String scopeId) {
        // isBlank also rejects whitespace-only names, e.g. "public/   ".
        if (name == null || name.isBlank())
            throw new MineShareException("Please, provide a name after the prefix, " + EXAMPLE);
        this.keyType = keyType;
        this.name = name;
        // Dropping the id for PUBLIC is what makes getFullKey produce public/NAME with no owner
        // segment.
        this.scopeId = keyType == KeyType.PUBLIC ? null : scopeId;
    }

    /**
     * Reads a key as typed by the player: the prefix before the first '/' selects the type
     * (public → PUBLIC, private → USER_PRIVATE of this player), the rest is the name.
     */
    public static Key parse(String typed, Player player) {
        // Only the first slash splits, so private/a/b gives the name a/b, which becomes two path
        // segments in the store URL.
        int slash = typed.indexOf('/');
        String prefix = slash < 0 ? typed : typed.substring(0, slash);
        // With no slash the name is empty, so "public" alone fails with the name message, while
        // "house" fails with the unknown-prefix message.
        String name = slash < 0 ? "" : typed.substring(slash + 1);
        if (KeyType.PUBLIC.getDisplayPrefix().equals(prefix))
            return new Key(KeyType.PUBLIC, name, player);
        if (KeyType.USER_PRIVATE.getDisplayPrefix().equals(prefix))
            return new Key(KeyType.USER_PRIVATE, name, player);
        throw new MineShareException("Unknown key prefix '" + prefix + "', use public/ or private/, " + EXAMPLE);
    }

    public KeyType getKeyType() {
        return keyType;
    }

    /** What the player typed or would type, e.g. public/house or private/house. */
    public String getDisplayKey() {
        return keyType.getDisplayPrefix() + "/" + name;
    }

    /** The path sent to the store, e.g. public/house or user/PLAYER-UUID/house. */
    public String getFullKey() {
        // E.g. USER_PRIVATE with the name house gives user/PLAYER-UUID/house, while its display
        // key stays private/house.
        return scopeId == null
                ? keyType.getStorePrefix() + "/" + name
                : keyType.getStorePrefix() + "/" + scopeId + "/" + name;
    }

    @Override
    public String toString() {
        return getFullKey();
    }
}
