/*
 * Collects in its constructor what a cuboid touches: the zone names its chunks fall in, whether
 * any chunk lies outside every zone, and the spawners, blocks, gates and spaces in the box. Zone
 * results are computed once there. info renders everything into an InfoCreator. hasAnyConcerns
 * flags mixed area types or any contained object. canBuildHere checks the player's ALLOW_BUILD
 * right for each area type found.
 */
package com.miravan.mine.mineshare.entity.zone;

import com.miravan.mine.mineshare.InfoCreator;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.ChunkCoordinate;
import com.miravan.mine.mineshare.entity.world.WorldData;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Objects in an area (cuboid)
 */
public class AreaObjects {

    private final Set<String> zones = new HashSet<>();
    /**
     * Set when at least one probed chunk point falls in no valid zone.
     */
    private boolean noZone = false;
    private final Set<String> spawners;
    private final Set<String> blocks;

    public boolean hasAnyConcerns() {
        return areDifferentAreaTypes() || hasAnyObjects();
    }

    /**
     * Describes the area types first, then, each on its own line, the non-empty object sets in the
     * order gates, blocks, spawners, spaces.
     */
    public void info(InfoCreator infoCreator) {
        if (areDifferentAreaTypes()) {
            infoCreator.add("lays in different types of area: ");
            if (isNoZone()) {
                infoCreator.add("in the parts without zones, but also in ");
            }
            infoCreator.add("zones: ").startComma();
            getZones().forEach(s -> infoCreator.addSeparator().add("${zone:?}", s));
        } else if (isNoZone()) {
            infoCreator.add("lays in no-zone area");
        } else {
            infoCreator.add("zones: ").startComma();
            getZones().forEach(s -> infoCreator.addSeparator().add("${zone:?}", s));
        }
        if (hasAnyObjects()) {
            if (!getGates().isEmpty()) {
                infoCreator.add("\n").add("gates: ").startComma();
                getGates().stream().forEach(s -> infoCreator.addSeparator().add("${gate:?}", s));
            }
            if (!getBlocks().isEmpty()) {
                infoCreator.add("\n").add("blocks: ").startComma();
                getBlocks().stream().forEach(s -> infoCreator.addSeparator().add("${block:?}", s));
            }
            if (!getSpawners().isEmpty()) {
                infoCreator.add("\n").add("spawners: ").startComma();
                getSpawners().stream().forEach(s -> infoCreator.addSeparator().add("${spawner:?}", s));
            }
            if (!getSpaces().isEmpty()) {
                infoCreator.add("\n").add("spaces: ").startComma();
                getSpaces().stream().forEach(s -> infoCreator.addSeparator().add("${space:?}", s));
            }
        }
    }

    public Set<String> getSpawners() {
        return spawners;
    }

    public Set<String> getSpaces() {
        return spaces;
    }

    public Set<String> getBlocks() {
        return blocks;
    }

    private final Set<String> spaces;

    public Set<String> getGates() {
        return gates;
    }

    private final Set<String> gates;

    public boolean hasAnyObjects() {
        return !gates.isEmpty() || !blocks.isEmpty() || !spawners.isEmpty() || !spaces.isEmpty();
    }

    /**
     * The no-zone part counts as one more type: a single zone gives 1 and is not mixed, while one
     * zone plus no-zone area, or two zones, gives 2 and is.
     */
    public boolean areDifferentAreaTypes() {
        return zones.size() + (noZone ? 1 : 0) > 1;
    }

    public Set<String> getZones() {
        return zones;
    }

    public boolean isNoZone() {
        return noZone;
    }

    /**
     * Zone membership is sampled at one point per chunk: the chunk's minimum corner at the box's
     * lowest Y. For example, a box spanning chunks 0..1 in X and 0..2 in Z probes 2 × 3 = 6
     * points.
     */
    public AreaObjects(World world, Box area) {

        ChunkCoordinate min = area.minExtreme().toChunk();
        ChunkCoordinate max = area.maxExtreme().toChunk();
        WorldData worldData = DataController.getWorldData(world);
        WorldZones worldZones = worldData.getWorldZones();
        for (int x = min.axis(Axis.X); x <= max.axis(Axis.X); x++) {
            for (int z = min.axis(Axis.Z); z <= max.axis(Axis.Z); z++) {
                LocationRights rights = worldZones.getLocationRights(new ChunkCoordinate(x, z).minExtreme(
                                                                             area.minExtreme().axis(Axis.Y)));
                // Points outside every valid zone yield world-level rights whose zone name is
                // null.
                if (rights.getZoneName() != null) {
                    zones.add(rights.getZoneName());
                } else {
                    noZone = true;
                }
            }
        }

        spawners = worldData.getWorldSpawners().getSpawners(area);
        blocks = worldData.getWorldBlocks().getBlocks(area);
        // Gates come from realm data rather than world data and are filtered by world as well as
        // area.
        gates = DataController.getRealmData(world).getRealmGates().getGates(world, area);
        spaces = DataController.getWorldData(world).getWorldSpaces().getSpaces(area);

    }

    /**
     * Fails on the first missing right: no-zone area needs the world ALLOW_BUILD right, and each
     * zone found needs that zone's ALLOW_BUILD right.
     */
    public boolean canBuildHere(Player player) {
        WorldZones worldZones = DataController.getWorldData(player.getWorld()).getWorldZones();
        if (noZone) {
            if (!worldZones.hasWorldRight(ZoneGroupType.ALLOW_BUILD, player)) {
                return false;
            }
        }
        for (String zoneName : zones) {
            Zone zone = worldZones.get(zoneName);
            if (!zone.hasRight(ZoneGroupType.ALLOW_BUILD, player)) {
                return false;
            }
        }
        return true;
    }
}
