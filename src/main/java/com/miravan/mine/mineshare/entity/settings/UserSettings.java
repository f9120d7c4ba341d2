/*
 * Holds one player's preferences and login record: display settings for the two kinds of selection
 * cage, a bounded history of recent keys in insertion order, login timestamps and count, an exile
 * flag and an alter ego. reset() fills in the cage defaults and creates the key history.
 * getLastKeys and addKey need that history to exist, so reset() or deserialization must run before
 * them.
 */
package com.miravan.mine.mineshare.entity.settings;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.ShareCommandType;
import com.miravan.mine.mineshare.entity.user.CageBoxSettings;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Material;

public class UserSettings {

    private CageBoxSettings areaCageSettings;
    private CageBoxSettings selectionCageSettings;
    // Read back through the field: the getter hands out an unmodifiable view.
    @JsonProperty
    private LinkedHashSet<String> lastKeys;
    private long firstLogin;
    private long lastLogin;
    private int loginCount;
    private boolean exiled;
    private String alterEgo;

    /**
     * Callers get a read-only view, so every change to the history has to go through addKey.
     */
    public Set<String> getLastKeys() {
        return Collections.unmodifiableSet(lastKeys);
    }

    public void addKey(String key) {
        // The oldest entry is dropped only once the set holds more than 30, so the set tops out at
        // 31: at size 31 one entry is removed and the new key brings the count back to 31. Adding
        // a key that is already present still evicts the oldest entry, and the present key keeps
        // its old position unless it was the one evicted.
        if (lastKeys.size() > 30) {
            lastKeys.remove(lastKeys.iterator().next());
        }
        lastKeys.add(key);
    }

    /**
     * Only LOCATE and SELECT have cage settings; every other subcommand gets null, which callers
     * must handle.
     */
    public CageBoxSettings getForSubcommand(ShareCommandType subCommand) {
        switch (subCommand) {
            case LOCATE: return areaCageSettings;
            case SELECT: return selectionCageSettings;
            default: return null;
        }
    }

    public CageBoxSettings getAreaCageSettings() {
        return areaCageSettings;
    }

    public void setAreaCageSettings(CageBoxSettings areaCageSettings) {
        this.areaCageSettings = areaCageSettings;
    }

    public CageBoxSettings getSelectionCageSettings() {
        return selectionCageSettings;
    }

    public void setSelectionCageSettings(CageBoxSettings selectionCageSettings) {
        this.selectionCageSettings = selectionCageSettings;
    }

    /**
     * Zero means no first login was recorded yet.
     */
    public long getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(long firstLogin) {
        this.firstLogin = firstLogin;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public boolean isExiled() {
        return exiled;
    }

    public void setExiled(boolean exiled) {
        this.exiled = exiled;
    }

    /**
     * The list name the player acts under, applied on join; null when none is set.
     */
    public String getAlterEgo() {
        return alterEgo;
    }

    public void setAlterEgo(String alterEgo) {
        this.alterEgo = alterEgo;
    }

    /**
     * Both cages get white flex and red marker glass and a restore radius of 10, and differ only
     * in the fixed material: green for the area cage, yellow for the selection cage. The key
     * history is emptied, while the login fields, exile flag and alter ego keep their values.
     */
    public void reset() {
        areaCageSettings = new CageBoxSettings();
        selectionCageSettings = new CageBoxSettings();
        areaCageSettings.setFixMaterial(Material.GREEN_STAINED_GLASS.name());
        areaCageSettings.setFlexMaterial(Material.WHITE_STAINED_GLASS.name());
        areaCageSettings.setFlexMarkerMaterial(Material.RED_STAINED_GLASS.name());
        areaCageSettings.setRestoreRadius(10);
        selectionCageSettings.setFixMaterial(Material.YELLOW_STAINED_GLASS.name());
        selectionCageSettings.setFlexMaterial(Material.WHITE_STAINED_GLASS.name());
        selectionCageSettings.setFlexMarkerMaterial(Material.RED_STAINED_GLASS.name());
        selectionCageSettings.setRestoreRadius(10);
        lastKeys = new LinkedHashSet<>();
    }
}
