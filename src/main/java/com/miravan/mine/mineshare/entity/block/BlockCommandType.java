/*
 * Maps each block subcommand to the console word typed as args[2]. getByConsoleName does a linear,
 * case-sensitive match and returns null when no constant matches.
 */
package com.miravan.mine.mineshare.entity.block;

public enum BlockCommandType {
    SET_GROUP("group-set"),
    CREATE("create"),
    DELETE("delete"),
    INFO("info"),
    SET_TOKEN("token-set"),
    DELETE_TOKEN("token-delete"),
    SET_INVENTORY_ITEM("inventory-item-set"),
    SET_INVENTORY_TOKEN("inventory-token-set");

    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * A null result lets callers fall through to their unknown-command or empty-suggestion paths.
     */
    public static BlockCommandType getByConsoleName(String consoleName) {
        for (BlockCommandType type : BlockCommandType.values()) {
            if (type.consoleName.equals(consoleName)) {
                return type;
            }
        }
        return null;
    }

    BlockCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
