package com.miravan.mine.mineshare.entity.user;

/**
 * Maps each cage setting of "settings select|locate" to the text typed in the console. Names must
 * stay unique, because lookup returns the first match.
 */
public enum SettingsCommandType {
    FIX_MATERIAL("fix-material"),
    FLEX_MATERIAL("flex-material"),
    MARKER_MATERIAL("marker-material"),
    RESTORE_RADIUS("restore-radius");

    /**
     * This is the text typed in the console. It is compared exactly, so case and hyphens matter.
     */
    private final String consoleName;

    public String getConsoleName() {
        return consoleName;
    }

    /**
     * Exact, case-sensitive match; returns null when nothing matches.
     */
    public static SettingsCommandType getByConsoleName(String consoleName) {
        // Scans in declaration order, so the earlier constant would win if two names were equal.
        // Null or unknown text matches nothing and returns null.
        for (SettingsCommandType t : SettingsCommandType.values()) {
            if (t.consoleName.equals(consoleName)) {
                return t;
            }
        }
        return null;
    }

    SettingsCommandType(String consoleName) {
        this.consoleName = consoleName;
    }
}
