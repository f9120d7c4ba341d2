/*
 * Lists the subcommands of the world command, each paired with the word typed after the command
 * name, and finds a constant from that word.
 */
package com.miravan.mine.mineshare.entity.world;

public enum WorldCommandType {
    GOTO_EXILE_LOCATION("exile-location-goto"),
    SET_EXILE_LOCATION("exile-location-set"),
    SET_EXILE_OVER_TOKEN("exile-over-token-set"),
    INFO("info"),
    SET_GROUP("group-set"),
    SET_RULE("rule-set"),
    SET_SPAWN_LOCATION("spawn-location-set"),
    GOTO("goto"),
    CREATE("create"),
    DELETE("delete");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * Needs an exact, case-sensitive match; an unknown or differently cased word gives null, which
     * WorldCommand reports as an unknown world command.
     */
    public static WorldCommandType getByConsoleName(String consoleName) {
        for (WorldCommandType type : WorldCommandType.values()) {
            if (type.consoleName.equals(consoleName)) {
                return type;
            }
        }
        return null;
    }

    WorldCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
