/*
 * Maps each on/off world rule to the words typed in commands and back. Each constant has a base
 * name and a default; a command spells a setting as that base name with an "allow-" or "forbid-"
 * prefix. getByConsoleName strips the prefix to find the rule, getValueFromConsoleName reads the
 * prefix as the value, and getAll lists both spellings of every rule for tab completion.
 */
package com.miravan.mine.mineshare.entity.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum WorldBooleanRule {
    /**
     * Every constant here is declared with a default of true.
     */
    ZONES("zone-command", true),
    GATES("gate-command", true),
    SPAWNERS("spawner-command", true),
    BLOCKS("block-command", true),
    TOKENS("token-command", true),
    SPACES("space-command", true),
    PASTE("paste-command", true),
    CUBE("cube-command", true),
    ARSON("arson", true),
    DOOR_AUTO_CLOSE("door-auto-close", true),
    LAVA_BUCKETS("lava-buckets", true),
    WATER_BUCKETS("water-buckets", true),
    DROP_ITEMS("drop-items", true);

    private static final String ALLOW = "allow-";
    private static final String FORBID = "forbid-";

    private final String consoleName;
    private final boolean defaultValue;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * For ARSON, true gives "allow-arson" and false gives "forbid-arson".
     */
    public String getConsoleName(boolean allow) {
        return allow ? ALLOW + consoleName : FORBID + consoleName;
    }

    public boolean getDefault() {
        return defaultValue;
    }

    /**
     * Only the "forbid-" prefix yields false, so "allow-arson", a bare "arson" or any other text
     * yields true; WorldCommand calls this only after getByConsoleName has found a rule.
     */
    public static boolean getValueFromConsoleName(String consoleName) {
        if (consoleName.startsWith(FORBID)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Strips at most one leading prefix and then needs an exact, case-sensitive match on the base
     * name, so "forbid-arson" and "arson" both give ARSON, while unknown text gives null.
     */
    public static WorldBooleanRule getByConsoleName(String consoleName) {
        String text = consoleName;
        if (text.startsWith(ALLOW)) {
            text = text.substring(ALLOW.length());
        } else if (text.startsWith(FORBID)) {
            text = text.substring(FORBID.length());
        }
        for (WorldBooleanRule type : WorldBooleanRule.values()) {
            if (type.consoleName.equals(text)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Yields two names per constant, the allow form first, so the 13 rules give 26 entries in
     * declaration order.
     */
    public static List<String> getAll() {
        return Arrays.stream(values()).flatMap(type -> {
            List<String> names = new ArrayList<>();
            names.add(type.getConsoleName(true));
            names.add(type.getConsoleName(false));
            return names.stream();
        }).collect(Collectors.toList());
    }

    WorldBooleanRule(String consoleName, boolean defaultValue) {
        this.consoleName = consoleName;
        this.defaultValue = defaultValue;
    }
}
