/*
 * Maps each gate action to the word typed after the command. getByConsoleName scans values() for
 * an exact, case-sensitive match and returns null when none matches.
 */
package com.miravan.mine.mineshare;

public enum GateCommandType {

    SET_GATE("set-gate"),
    SET_DESTINATION("set-destination"),
    DELETE("delete"),
    GOTO_GATE("goto-gate"),
    GOTO_DESTINATION("goto-destination");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    public static GateCommandType getByConsoleName(String consoleName) {
        for (GateCommandType gateCommandType : GateCommandType.values()) {
            if (gateCommandType.consoleName.equals(consoleName)) {
                return gateCommandType;
            }
        }
        return null;
    }

    GateCommandType(String consoleName) {
        this.consoleName = consoleName;
    }

}
