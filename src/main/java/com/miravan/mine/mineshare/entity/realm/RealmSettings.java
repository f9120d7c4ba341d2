package com.miravan.mine.mineshare.entity.realm;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Stored settings of a realm: the names of the worlds added to it, which DataController.init
 * loads and which alone may be deleted.
 */
public class RealmSettings {
    /**
     * Null until the first add. The set keeps each world name once, in the order added.
     */
    @JsonProperty
    private LinkedHashSet<String> addonWorlds;

    /**
     * Never null: an empty set stands in until a world is added.
     */
    public Collection<String> getAddonWorlds() {
        if (addonWorlds == null) return Collections.emptySet();
        return addonWorlds;
    }

    public void add(String worldName) {
        if (addonWorlds == null) addonWorlds = new LinkedHashSet<>();
        addonWorlds.add(worldName);
    }

    /**
     * False when nothing was ever added or the name is not in the set.
     */
    public boolean remove(String worldName) {
        return addonWorlds != null && addonWorlds.remove(worldName);
    }
}
