/*
 * Holds the persistent state of one world in five separately versioned parts: zones, blocks,
 * settings, spawners and spaces. Each part is stored under a world-private key made of a fixed
 * name and the world. Each part has two getters: the plain one returns the current object for
 * reading, and the Versioned one returns the holder, whose update call WorldCommand uses to change
 * settings and zones.
 */
package com.miravan.mine.mineshare.entity.world;

import com.miravan.mine.mineshare.entity.block.WorldBlocks;
import com.miravan.mine.mineshare.entity.data.VersionedData;
import com.miravan.mine.mineshare.entity.space.WorldSpaces;
import com.miravan.mine.mineshare.entity.spawner.WorldSpawners;
import com.miravan.mine.mineshare.entity.zone.WorldZones;
import com.miravan.mine.mineshare.rostore.Key;
import com.miravan.mine.mineshare.rostore.KeyType;

import org.bukkit.World;

public class WorldData {
    private final VersionedData<WorldZones> worldZones;
    private final VersionedData<WorldBlocks> worldBlocks;
    private final VersionedData<WorldSettings> worldSettings;
    private final VersionedData<WorldSpawners> worldSpawners;
    private final VersionedData<WorldSpaces> worldSpaces;

    /**
     * Each holder is an anonymous VersionedData subclass whose createNew supplies an empty object
     * of that part's class. The key name is the only argument that differs between the parts'
     * keys, so within one world it alone tells the parts apart.
     */
    public WorldData(World world) {
        worldZones = new VersionedData<WorldZones>(new Key(KeyType.WORLD_PRIVATE, "zones", world), world, WorldZones.class) {
            @Override
            protected WorldZones createNew() {
                return new WorldZones();
            }
        };
        worldBlocks = new VersionedData<WorldBlocks>(new Key(KeyType.WORLD_PRIVATE, "blocks", world), world, WorldBlocks.class) {
            @Override
            protected WorldBlocks createNew() {
                return new WorldBlocks();
            }
        };
        worldSettings = new VersionedData<WorldSettings>(new Key(KeyType.WORLD_PRIVATE, "settings", world), world, WorldSettings.class) {
            @Override
            protected WorldSettings createNew() {
                return new WorldSettings();
            }
        };
        worldSpawners = new VersionedData<WorldSpawners>(new Key(KeyType.WORLD_PRIVATE, "spawners", world), world, WorldSpawners.class) {
            @Override
            protected WorldSpawners createNew() {
                return new WorldSpawners();
            }
        };
        worldSpaces = new VersionedData<WorldSpaces>(new Key(KeyType.WORLD_PRIVATE, "spaces", world), world, WorldSpaces.class) {
            @Override
            protected WorldSpaces createNew() {
                return new WorldSpaces();
            }
        };
    }

    public VersionedData<WorldZones> getVersionedWorldZones() {
        return worldZones;
    }

    /**
     * Reads through getData().getObject() on every call instead of caching, so the result is
     * whatever object the holder carries at that moment; changes go through
     * getVersionedWorldZones().update, as WorldCommand does.
     */
    public WorldZones getWorldZones() {
        return worldZones.getData().getObject();
    }

    public VersionedData<WorldBlocks> getVersionedWorldBlocks() {
        return worldBlocks;
    }

    public WorldBlocks getWorldBlocks() {
        return worldBlocks.getData().getObject();
    }

    public VersionedData<WorldSettings> getVersionedWorldSettings() {
        return worldSettings;
    }

    public WorldSettings getWorldSettings() {
        return worldSettings.getData().getObject();
    }

    public VersionedData<WorldSpawners> getVersionedWorldSpawners() {
        return worldSpawners;
    }

    public WorldSpawners getWorldSpawners() {
        return worldSpawners.getData().getObject();
    }

    public VersionedData<WorldSpaces> getVersionedWorldSpaces() {
        return worldSpaces;
    }

    public WorldSpaces getWorldSpaces() {
        return worldSpaces.getData().getObject();
    }
}
