package com.miravan.mine.mineshare.entity.permission;

/**
 * Role inside a managed group: ADMIN members may change the group, BASE members hold the rights
 * the group grants.
 */
public enum GroupType {
    /**
     * Typed as "admin" and "base" in the group command.
     */
    ADMIN,
    BASE
}
