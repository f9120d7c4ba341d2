package com.miravan.mine.mineshare.rostore;

/**
 * The kinds of store keys. Each type has the prefix of its full key in the store; scoped types
 * put the owner's id (player UUID, world UID or realm UUID) after that prefix.
 */
public enum KeyType {
    /** Models everyone can load, typed as public/NAME; never overwritten once stored. */
    PUBLIC("public", "public", false, false),
    /** Models typed as private/NAME and the player's own data, scoped by the player's UUID. */
    USER_PRIVATE("private", "user", true, true),
    /** A world's data, scoped by the world's UID. */
    WORLD_PRIVATE("world", "world", true, true),
    /** A realm's data, scoped by the realm's UUID string. */
    REALM_PRIVATE("realm", "realm", true, true);

    private final String displayPrefix;
    private final String storePrefix;
    private final boolean updateable;
    private final boolean scoped;

    KeyType(String displayPrefix, String storePrefix, boolean updateable, boolean scoped) {
        this.displayPrefix = displayPrefix;
        this.storePrefix = storePrefix;
        this.updateable = updateable;
        this.scoped = scoped;
    }

    /** Whether a stored value may be replaced; values of other types are posted with version 1. */
    public boolean isUpdateable() {
        return updateable;
    }

    /** Whether keys of this type belong to an owner whose id is part of the full key. */
    public boolean isScoped() {
        return scoped;
    }

    /** The prefix shown to players, e.g. "private" in private/house. */
    public String getDisplayPrefix() {
        return displayPrefix;
    }

    /** The first segment of the full key sent to the store, e.g. "user" in user/UUID/house. */
    public String getStorePrefix() {
        return storePrefix;
    }
}
