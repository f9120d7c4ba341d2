package com.miravan.mine.mineshare.entity.permission;

/**
 * Parts of a group role: USER holds user ids, GROUP other group ids ("all" opens the group), and
 * the token parts name tokens that must all be held (EVERY_TOKEN), of which one must be held
 * (ANY_TOKEN) or none may be held (NOT_TOKEN).
 */
public enum GroupComponent {
    USER,
    GROUP,
    /**
     * Typed as "and-token", "or-token" and "no-token" in the group command.
     */
    EVERY_TOKEN,
    ANY_TOKEN,
    NOT_TOKEN
}
