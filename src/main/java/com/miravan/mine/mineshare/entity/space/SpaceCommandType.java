/*
 * Lists the space subcommands with the exact word each is typed as. getByConsoleName finds a
 * subcommand by scanning them in declaration order with a case-sensitive match.
 */
package com.miravan.mine.mineshare.entity.space;

public enum SpaceCommandType {
    CREATE("create"),
    ADD_TRIGGER("trigger-add"),
    DELETE_TRIGGER("trigger-delete"),
    DELETE("delete"),
    INFO("info"),
    SET_GROUP("group-set"),
    SET_TOKEN("token-set"),
    DELETE_TOKEN("token-delete"),
    ADD_FRAME("frame-add"),
    REMOVE_FRAME("frame-delete"),
    RENDER_FRAME("frame-render"),
    SET_CLOSE_AFTER("open-duration-set"),
    GOTO_SPACE("space-goto"),
    GOTO_TRIGGER("trigger-goto");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * Returns null when no word matches, which SpaceCommand turns into its unknown-command error.
     */
    public static SpaceCommandType getByConsoleName(String consoleName) {
        for (SpaceCommandType t : SpaceCommandType.values()) {
            if (t.consoleName.equals(consoleName)) {
                return t;
            }
        }
        return null;
    }

    SpaceCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
