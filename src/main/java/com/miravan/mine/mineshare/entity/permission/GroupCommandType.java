package com.miravan.mine.mineshare.entity.permission;

/**
 * Maps each group subcommand to the text typed in the console. Names must stay unique, because
 * lookup returns the first match.
 */
public enum GroupCommandType {
    CREATE("create"),
    INFO("info"),
    /**
     * The typed names differ from the constant names, for example "member-add".
     */
    ADD_MEMBER("member-add"),
    DELETE_MEMBER("member-delete"),
    DELETE("delete");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * Exact, case-sensitive match; returns null when nothing matches.
     */
    public static GroupCommandType getByConsoleName(String consoleName) {
        // A null argument matches nothing, since equals(null) is false, so the result is null.
        for (GroupCommandType t : GroupCommandType.values()) {
            if (t.consoleName.equals(consoleName)) {
                return t;
            }
        }
        return null;
    }

    GroupCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
