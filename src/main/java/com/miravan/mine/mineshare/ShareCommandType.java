/*
 * Enumerates the share subcommands, each tied to the name typed at the console, which is the
 * lowercase constant name with KILL_ALL mapped to kill-all. Declaration order matters: tab
 * completion sorts candidates by ordinal, so reordering constants reorders the suggestions.
 */
package com.miravan.mine.mineshare;

public enum ShareCommandType {
    SELECT("select"),
    MOVE("move"),
    EXPAND("expand"),
    SHRINK("shrink"),
    DISCARD("discard"),
    SELECTED("selected"),
    COPY("copy"),
    LOCATE("locate"),
    UNDO("undo"),
    BREAK("break"),
    CLEAN("clean"),
    ROTATE("rotate"),
    STORE("store"),
    LOAD("load"),
    FLIP("flip"),
    PASTE("paste"),
    CUBE("cube"),
    SETTINGS("settings"),
    GROUP("group"),
    GATE("gate"),
    ZONE("zone"),
    TOKEN("token"),
    BLOCK("block"),
    USER("user"),
    SPAWNER("spawner"),
    SPACE("space"),
    TASK("task"),
    KILL_ALL("kill-all"),
    WORLD("world");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * Scans linearly for an exact, case-sensitive match and returns null for any unknown name,
     * including a null argument.
     */
    public static ShareCommandType getByConsoleName(String consoleName) {
        for (ShareCommandType commandType : values()) {
            if (commandType.consoleName.equals(consoleName)) {
                return commandType;
            }
        }
        return null;
    }

    ShareCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
