package com.miravan.mine.mineshare.entity.spawner;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.permission.GroupedBoxObject;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * A box that keeps a number of entities of each type: every update interval it tops each type up
 * to its count at the spawner point (else the box centre). Each entity it spawns carries a
 * scoreboard tag with the spawner's name; the ids of the entities it keeps are runtime state.
 */
public class Spawner extends GroupedBoxObject<SpawnerGroupType> {

    /**
     * The full tag is this prefix followed by the spawner's name.
     */
    private static final String TAG_PREFIX = "mineshare-spawner:";

    /**
     * Interval used when none is set, a standard minute.
     */
    private static final long STANDARD_UPDATE_INTERVAL = 60 * 1000;

    @JsonProperty
    private int[] spawnerPoint;

    /**
     * Entity type to wanted count. setEntity never stores a count of 0.
     */
    @JsonProperty
    private EnumMap<EntityType, Integer> entities;

    /**
     * Milliseconds between two top-ups, 0 means the standard minute.
     */
    @JsonProperty
    private long updateInterval;

    /**
     * Ids of the entities this spawner keeps; null until the first update, which takes over the
     * tagged entities already in the world (after a restart).
     */
    @JsonIgnore
    private Set<UUID> spawned;

    /**
     * 0 makes the next tick run the update at once.
     */
    @JsonIgnore
    private long lastUpdate;

    /**
     * The spawner name from the entity's scoreboard tag, null if it has none.
     */
    public static String getSpawnerNameFromEntity(Entity entity) {
        for (String tag : entity.getScoreboardTags()) {
            if (tag.startsWith(TAG_PREFIX)) {
                // The first tag with the prefix wins.
                return tag.substring(TAG_PREFIX.length());
            }
        }
        return null;
    }

    public boolean isSpawned(Entity entity) {
        return spawned != null && spawned.contains(entity.getUniqueId());
    }

    @JsonIgnore
    public Spawner setBox(Box box) {
        putBox(box);
        return this;
    }

    @JsonIgnore
    public Coordinate getSpawnerCoordinate() {
        if (spawnerPoint == null) {
            return null;
        }
        return fromArray(spawnerPoint);
    }

    @JsonIgnore
    public void setSpawner(Coordinate coordinate) {
        spawnerPoint = fromCoordinate(coordinate);
    }

    @JsonIgnore
    public Set<EntityType> getAllEntities() {
        if (entities == null) {
            return Collections.emptySet();
        }
        return entities.keySet();
    }

    public int getEntityCount(EntityType entityType) {
        if (entities == null) {
            return 0;
        }
        return entities.getOrDefault(entityType, 0);
    }

    /**
     * A count of 0 removes the type. The new counts apply at the next tick.
     */
    public void setEntity(EntityType entityType, int count) {
        if (entities == null) {
            entities = new EnumMap<>(EntityType.class);
        }
        if (count == 0) {
            entities.remove(entityType);
        } else {
            entities.put(entityType, count);
        }
        // Makes the next tick top up at once.
        lastUpdate = 0;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    /**
     * Removes every entity the spawner keeps.
     */
    public void removeAll(World world) {
        if (spawned == null) {
            return;
        }
        // The world's entity list is copied before removing from it.
        for (Entity entity : new ArrayList<>(world.getEntities())) {
            if (spawned.contains(entity.getUniqueId())) {
                entity.remove();
            }
        }
        // Emptied, not nulled, so the next update takes over no tagged entity that removeAll could
        // not reach.
        spawned.clear();
    }

    /**
     * Run on every server tick; once per update interval it forgets the entities that are gone
     * (dead, removed or in an unloaded chunk) and spawns the missing ones. Entities still tagged
     * for this spawner but no longer kept are left to the chunk load, which removes them.
     */
    public void tick(World world, String name) {
        long now = System.currentTimeMillis();
        // For example, updateInterval 0 waits 60000 ms; updateInterval 5000 waits 5 s.
        if (now - lastUpdate < (updateInterval == 0 ? STANDARD_UPDATE_INTERVAL : updateInterval)) {
            return;
        }
        lastUpdate = now;

        String tag = TAG_PREFIX + name;
        Set<UUID> alive = new HashSet<>();
        Map<EntityType, Integer> counts = new EnumMap<>(EntityType.class);
        for (Entity entity : new ArrayList<>(world.getEntities())) {
            // Dead entities and entities without this spawner's tag are not counted.
            if (entity.isDead() || !entity.getScoreboardTags().contains(tag)) {
                continue;
            }
            // At the first update every tagged entity is taken over. Later only the ones already
            // kept count.
            if (spawned == null || spawned.contains(entity.getUniqueId())) {
                alive.add(entity.getUniqueId());
                counts.merge(entity.getType(), 1, Integer::sum);
            }
        }
        // Entities that are gone drop out here, even when no types are set.
        spawned = alive;

        if (entities == null || getBox() == null) {
            return;
        }
        Location location = getSpawnLocation(world);
        for (Map.Entry<EntityType, Integer> e : entities.entrySet()) {
            // A type that cannot be spawned (such as PLAYER) is kept but never spawned.
            if (!e.getKey().isSpawnable()) {
                continue;
            }
            // Spawns only the missing ones. With a count of 5 and 3 alive, 2 are spawned. Extra
            // entities are neither spawned nor removed.
            for (int i = counts.getOrDefault(e.getKey(), 0); i < e.getValue(); i++) {
                Entity entity = world.spawnEntity(location, e.getKey());
                entity.addScoreboardTag(tag);
                // New entities are counted at the next update without being taken over again.
                spawned.add(entity.getUniqueId());
            }
        }
    }

    /**
     * On top of the spawner point's block while the box holds it, else at the box centre.
     */
    private Location getSpawnLocation(World world) {
        Coordinate point = getSpawnerCoordinate();
        if (point != null && getBox().isIn(point)) {
            // +0.5 centres the entity on the block in X and Z, and +1 puts it on top of the block.
            return new Location(world, point.axis(Axis.X) + 0.5, point.axis(Axis.Y) + 1, point.axis(Axis.Z) + 0.5);
        }
        Coordinate center = getBox().center();
        // At the centre block's own height, not on top of it.
        return new Location(world, center.axis(Axis.X) + 0.5, center.axis(Axis.Y), center.axis(Axis.Z) + 0.5);
    }

    @Override
    public Class<SpawnerGroupType> getGroupEnumClass() {
        return SpawnerGroupType.class;
    }
}
