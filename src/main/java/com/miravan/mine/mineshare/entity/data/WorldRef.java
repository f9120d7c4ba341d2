/*
 * Base for stored objects that need their world at runtime; the world is left out of JSON and set
 * by VersionedData after loading.
 */
package com.miravan.mine.mineshare.entity.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.bukkit.World;

public class WorldRef {
    @JsonIgnore
    private World world;

    @JsonIgnore
    public World getWorld() {
        return world;
    }

    @JsonIgnore
    public void setWorld(World world) {
        this.world = world;
    }
}
