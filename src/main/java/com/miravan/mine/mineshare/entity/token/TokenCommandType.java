package com.miravan.mine.mineshare.entity.token;

/**
 * Maps each token subcommand to the text typed in the console. Names must stay unique, because
 * lookup returns the first match.
 */
public enum TokenCommandType {
    CREATE("create"),
    INFO("info"),
    SET_GROUP("group-set"),
    DELETE("delete");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * Exact, case-sensitive match; returns null when nothing matches.
     */
    public static TokenCommandType getByConsoleName(String consoleName) {
        // A null name matches nothing and yields null, which callers treat as an unknown
        // subcommand.
        for (TokenCommandType t : TokenCommandType.values()) {
            if (t.consoleName.equals(consoleName)) {
                return t;
            }
        }
        return null;
    }

    TokenCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
