package com.miravan.mine.mineshare.entity.task;

/**
 * Maps each task subcommand to the text typed in the console. Names must stay unique, because
 * lookup returns the first match.
 */
public enum TaskCommandType {
    CREATE("create"),
    INFO("info"),
    ADD_CRITERIA("criteria-add"),
    DELETE_CRITERIA("criteria-delete"),
    DELETE("delete");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * Exact, case-sensitive match; returns null when nothing matches.
     */
    public static TaskCommandType getByConsoleName(String consoleName) {
        // A null name matches nothing and yields null, which callers treat as an unknown
        // subcommand.
        for (TaskCommandType t : TaskCommandType.values()) {
            if (t.consoleName.equals(consoleName)) {
                return t;
            }
        }
        return null;
    }

    TaskCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
