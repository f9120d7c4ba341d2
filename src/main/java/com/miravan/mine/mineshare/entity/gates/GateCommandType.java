/*
 * Maps each /gate action to the text typed in chat, and getByConsoleName turns that text back into
 * an action.
 */
package com.miravan.mine.mineshare.entity.gates;

public enum GateCommandType {

    CREATE("create"),

    SET_DESTINATION("destination-set"),

    DELETE("delete"),

    INFO("info"),

    SET_GROUP("group-set"),

    SET_TOKEN("token-set"),

    DELETE_TOKEN("token-delete"),

    GOTO_GATE("gate-goto"),

    GOTO_DESTINATION("destination-goto");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * Linear, case-sensitive exact match over all actions; it returns null when nothing matches,
     * which gateCommand reports as an unknown command.
     */
    public static GateCommandType getByConsoleName(String commandName) {

        for (GateCommandType command : values()) {
            if (command.consoleName.equals(commandName))
                return command;
        }

        return null;
    }

    GateCommandType(String consoleName) {
        this.consoleName = consoleName;
    }

}
