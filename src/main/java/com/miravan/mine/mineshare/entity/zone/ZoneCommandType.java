package com.miravan.mine.mineshare.entity.zone;

/**
 * Maps each zone subcommand to the text typed in the console. Names must stay unique, because
 * lookup returns the first match.
 */
public enum ZoneCommandType {
    /**
     * The console names are what players type after the zone command, so renaming one changes the
     * command syntax.
     */
    CREATE("create"),
    INFO("info"),
    SET_GROUP("group-set"),
    DELETE("delete"),
    GOTO_ZONE("zone-goto"),
    ADD_SNAPSHOT("snapshot-add"),
    RESTORE_SNAPSHOT("snapshot-restore"),
    DELETE_SNAPSHOT("snapshot-delete");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * Exact, case-sensitive match; returns null when nothing matches.
     */
    public static ZoneCommandType getByConsoleName(String consoleName) {
        for (ZoneCommandType t : ZoneCommandType.values()) {
            // consoleName is never null here, so a null argument matches nothing and the method
            // returns null.
            if (t.consoleName.equals(consoleName)) {
                return t;
            }
        }
        return null;
    }

    ZoneCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
