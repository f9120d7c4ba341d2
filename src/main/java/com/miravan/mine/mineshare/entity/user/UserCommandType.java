package com.miravan.mine.mineshare.entity.user;

/**
 * Maps each user subcommand to the text typed in the console. Names must stay unique, because
 * lookup returns the first match.
 */
public enum UserCommandType {
    INFO("info"),
    SET_ALTER_EGO("alter-ego-set");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * Exact, case-sensitive match; returns null when nothing matches.
     */
    public static UserCommandType getByConsoleName(String consoleName) {
        // Declaration order decides which constant matches first. Null or unknown text returns
        // null, which callers treat as an unknown command.
        for (UserCommandType t : UserCommandType.values()) {
            if (t.consoleName.equals(consoleName)) {
                return t;
            }
        }
        return null;
    }

    UserCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
