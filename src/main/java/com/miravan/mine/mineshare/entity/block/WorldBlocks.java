/*
 * Keeps a world's named blocks keyed by coordinate, with the map serialized through Jackson and an
 * OpenedDoors tracker kept outside serialization. The map starts null and is created only by
 * getOrCreate, so every lookup first handles the null case by returning null, false or an empty
 * set. Lookups by name scan the whole map and take the first match. Names stay distinct only
 * because getOrCreate refuses to create a block under a name already in use. A new block's owner
 * group comes from the zone rights at its coordinate.
 */
package com.miravan.mine.mineshare.entity.block;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.data.WorldRef;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.user.UserTransformation;
import com.miravan.mine.mineshare.entity.zone.ZoneGroupType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class WorldBlocks extends WorldRef {

    /**
     * Coordinate is the key, so Coordinate's equals and hashCode decide whether two positions
     * refer to the same block.
     */
    @JsonProperty
    private Map<Coordinate, MineShareBlock> blocks;

    /**
     * Built by the field initializer, so a freshly constructed or deserialized instance starts
     * with an empty tracker.
     */
    @JsonIgnore // Not serialized
    private OpenedDoors openedDoors = new OpenedDoors();

    @JsonIgnore
    public MineShareBlock getBlock(Coordinate coordinate) {
        if (blocks == null) {
            return null;
        }
        return blocks.get(coordinate);
    }

    @JsonIgnore
    public MineShareBlock getBlock(String name) {
        if (blocks == null) {
            return null;
        }

        // A linear scan over every entry; the first entry whose name matches wins.
        Optional<MineShareBlock> blockOptional = blocks.entrySet().stream()
                .filter(v -> name.equals(v.getValue().getName()))
                .map(Map.Entry::getValue)
                .findFirst();
        if (blockOptional.isEmpty()) {
            return null;
        }
        return blockOptional.get();
    }

    @JsonIgnore
    public boolean remove(String name) {
        if (blocks == null) {
            return false;
        }

        // Finds the key rather than the value so the entry can then be removed from the map; only
        // that one entry is removed.
        Optional<Coordinate> coordinateOptional = blocks.entrySet().stream()
                .filter(v -> name.equals(v.getValue().getName()))
                .map(Map.Entry::getKey)
                .findFirst();
        if (coordinateOptional.isEmpty()) {
            return false;
        }

        blocks.remove(coordinateOptional.get());
        return true;
    }

    @JsonIgnore
    public Coordinate getCoordinate(String name) {
        if (blocks == null) {
            return null;
        }

        Optional<Coordinate> coordinateOptional = blocks.entrySet().stream()
                .filter(v -> name.equals(v.getValue().getName()))
                .map(Map.Entry::getKey)
                .findFirst();
        if (coordinateOptional.isEmpty()) {
            return null;
        }
        return coordinateOptional.get();
    }

    @JsonIgnore
    public MineShareBlock getOrCreate(Coordinate coordinate, String name, Player creator) {
        // The map is only ever created here, on first use, which is why every other method checks
        // for null.
        if (blocks == null) {
            blocks = new HashMap<>();
        }

        MineShareBlock block = blocks.get(coordinate);
        // An existing block at the coordinate is returned unchanged even if its name differs from
        // the requested one; the uniqueness check applies only to new blocks.
        if (block == null) {
            // Is unique name?
            if (getAllNames().contains(name)) {
                // Null tells the caller the name is taken, which differs from getting back an
                // existing block.
                return null;
            }

            // Create
            block = new MineShareBlock();
            block.setCreator(UserTransformation.getUserId(creator));
            block.setName(name);
            // The owner group defaults to whichever group the zone at this coordinate effectively
            // allows to build, looked up through the creator's current world.
            String defaultGroup = DataController.getWorldData(creator.getWorld())
                    .getWorldZones().getLocationRights(coordinate).getEffectiveGroup(ZoneGroupType.ALLOW_BUILD);
            block.setGroup(BlockGroupType.OWNER, defaultGroup);
            blocks.put(coordinate, block);
        }

        return block;
    }

    @JsonIgnore
    public Set<String> getAllNames() {
        if (blocks == null) {
            return Collections.emptySet();
        }

        // Collected into a set, so equal names collapse into one entry.
        return blocks.entrySet().stream()
                .map(v -> v.getValue().getName())
                .collect(Collectors.toSet());
    }

    public @JsonIgnore Set<String> getNamesOwned(Player player) {
        if (blocks == null) {
            return Collections.emptySet();
        }

        // Ownership is decided per block by hasRight for the OWNER group with the given player.
        return blocks.entrySet().stream()
                .filter(v -> v.getValue().hasRight(BlockGroupType.OWNER, player))
                .map(v -> v.getValue().getName())
                .collect(Collectors.toSet());
    }

    public OpenedDoors getOpenedDoors() {
        return openedDoors;
    }

    public @JsonIgnore Set<String> getBlocks(Box box) {
        if (blocks == null) {
            return Collections.emptySet();
        }

        // Collects the names, not the blocks, of every entry whose coordinate lies inside the box.
        Set<String> blocksSet = new HashSet<>();
        blocks.entrySet().forEach((v) -> {
            if (box.isIn(v.getKey())) {
                blocksSet.add(v.getValue().getName());
            }
        });
        return blocksSet;
    }

}
