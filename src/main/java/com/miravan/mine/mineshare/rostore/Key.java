package com.miravan.mine.mineshare.rostore;

import com.miravan.mine.mineshare.MineShareException;

import java.util.Locale;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A key in the store. The display key is what players type or see (public/house,
 * private/house); the full key is the path sent to the store, distinct per owner:
 * public/NAME, user/PLAYER-UUID/NAME, world/WORLD-UID/NAME, realm/REALM-UUID/NAME.
 */
public final class Key {
    private static final String EXAMPLE = "e.g. public/hello-world-house or private/my-house";

    private final KeyType keyType;
    private final String name;
    private final String scopeId;

    /** A key owned by the player (the player is ignored for PUBLIC keys). */
    public Key(KeyType keyType, String name, Player player) {
        this(keyType, name, player == null ? null : player.getUniqueId().toString());
    }

    /** A key owned by the world (the world is ignored for PUBLIC keys). */
    public Key(KeyType keyType, String name, World world) {
        this(keyType, name, world == null ? null : world.getUID().toString());
    }

    /**
     * A key owned by the given id (a realm's UUID string for REALM_PRIVATE); the id is ignored for
     * PUBLIC keys.
     *
     * @throws MineShareException when the name is empty or has an empty, "." or ".." segment
     * @throws IllegalArgumentException when a scoped type has no id, or the id contains '/'
     */
    public Key(KeyType keyType, String name, String scopeId) {
        if (keyType == null) throw new IllegalArgumentException("keyType is required");
        checkName(name);
        this.keyType = keyType;
        this.name = name;
        if (keyType.isScoped()) {
            if (scopeId == null || scopeId.isEmpty() || scopeId.contains("/"))
                throw new IllegalArgumentException("A " + keyType + " key needs an owner id without '/', got " + scopeId);
            this.scopeId = scopeId;
        } else {
            this.scopeId = null;
        }
    }

    /**
     * Reads a key as typed by the player: the prefix before the first '/' selects the type
     * (public → PUBLIC, private → USER_PRIVATE of this player), the rest is the name.
     *
     * @throws MineShareException with a message for the player on an unknown prefix or an empty name
     */
    public static Key parse(String typed, Player player) {
        int slash = typed == null ? -1 : typed.indexOf('/');
        if (slash < 0)
            throw new MineShareException("Please, start the key with public/ or private/, " + EXAMPLE);
        String prefix = typed.substring(0, slash).toLowerCase(Locale.ROOT);
        String name = typed.substring(slash + 1);
        KeyType type = switch (prefix) {
            case "public" -> KeyType.PUBLIC;
            case "private" -> KeyType.USER_PRIVATE;
            default -> throw new MineShareException(
                    "Unknown key prefix '" + typed.substring(0, slash) + "', use public/ or private/, " + EXAMPLE);
        };
        return new Key(type, name, player);
    }

    private static void checkName(String name) {
        if (name == null || name.isBlank())
            throw new MineShareException("Please, provide a name after the prefix, " + EXAMPLE);
        for (String segment : name.split("/", -1)) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals(".."))
                throw new MineShareException("The name '" + name + "' is not valid, " + EXAMPLE);
        }
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public String getName() {
        return name;
    }

    /** What the player typed or would type, e.g. public/house or private/house. */
    public String getDisplayKey() {
        return keyType.getDisplayPrefix() + "/" + name;
    }

    /** The path sent to the store, e.g. public/house or user/PLAYER-UUID/house. */
    public String getFullKey() {
        return scopeId == null
                ? keyType.getStorePrefix() + "/" + name
                : keyType.getStorePrefix() + "/" + scopeId + "/" + name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key other && getFullKey().equals(other.getFullKey());
    }

    @Override
    public int hashCode() {
        return getFullKey().hashCode();
    }

    @Override
    public String toString() {
        return getFullKey();
    }
}
