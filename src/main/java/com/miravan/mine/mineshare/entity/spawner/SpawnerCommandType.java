/*
 * Lists the spawner actions together with the token a player types for each. getByConsoleName maps
 * a token back to its constant by exact, case-sensitive comparison and returns null when nothing
 * matches. SpawnerCommand reports that null as an unknown command.
 */
package com.miravan.mine.mineshare.entity.spawner;

public enum SpawnerCommandType {
    CREATE("create"),
    SET_BOUNDARY("boundary-set"),
    DELETE("delete"),
    INFO("info"),
    SET_GROUP("group-set"),
    SET_ENTITY("entity-set"),
    SET_UPDATE_INTERVAL("update-interval-set"),
    SET_SPAWNER("spawner-set"),
    GOTO_SPAWNER("spawner-goto"),
    GOTO_BOUNDARY("boundary-goto");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    public static SpawnerCommandType getByConsoleName(String inputCommandTypeString) {
        for (SpawnerCommandType one: values()) {
            if (one.consoleName.equals(inputCommandTypeString)) {
                return one;
            }
        }
        return null;
    }

    SpawnerCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
