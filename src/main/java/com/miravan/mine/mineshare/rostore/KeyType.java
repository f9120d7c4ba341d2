package com.miravan.mine.mineshare.rostore;

/**
 * The kinds of store keys. Each type has the prefix players see and the prefix of its full key in
 * the store; every type but PUBLIC puts its owner's id (player UUID, world UID or realm UUID) after
 * that prefix.
 */
public enum KeyType {
    /** Models everyone can load, typed as public/NAME; never overwritten once stored. */
    PUBLIC("public", "public", false),
    /** Models typed as private/NAME and the player's own data, scoped by the player's UUID. */
    USER_PRIVATE("private", "user", true),
    /** A world's data, scoped by the world's UID. */
    WORLD_PRIVATE("world", "world", true),
    /** A realm's data, scoped by the realm's UUID string. */
    REALM_PRIVATE("realm", "realm", true);

    private final String displayPrefix;
    /**
     * The full key starts with this prefix, not the display one, so a key typed as private/house
     * is stored under user/.
     */
    private final String storePrefix;
    /**
     * RoStore reads this to word a 409: for a key that is never replaced, the conflict means the
     * name is already taken.
     */
    private final boolean updateable;

    KeyType(String displayPrefix, String storePrefix, boolean updateable) {
        this.displayPrefix = displayPrefix;
        this.storePrefix = storePrefix;
        this.updateable = updateable;
    }

    /** Whether a stored value may be replaced; values of other types are posted with version 1. */
    public boolean isUpdateable() {
        return updateable;
    }

    public String getDisplayPrefix() {
        return displayPrefix;
    }

    public String getStorePrefix() {
        return storePrefix;
    }
}
