package com.miravan.mine.mineshare.entity.zone;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.permission.GroupedBoxObject;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.space.Snapshot;
import com.miravan.mine.mineshare.entity.world.WorldData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A chunk-aligned box of the world with its own groups (a null group map means unrestricted), its
 * snapshots and its tasks.
 */
public class Zone extends GroupedBoxObject<ZoneGroupType> {

    /**
     * Null until the first snapshot is added. Readers go through getSnapshots, which gives an
     * empty list instead.
     */
    @JsonProperty
    private List<Snapshot> snapshots;

    /**
     * Task name to the names of the tokens a player must hold for the task to be done.
     */
    @JsonProperty
    private LinkedHashMap<String, LinkedHashSet<String>> tasks;

    /**
     * The box is widened to whole chunks on X and Z.
     */
    @JsonIgnore
    public Zone setBox(Box box) {
        // ZoneCommand aligns its box the same way before its size and touch checks, so the checked
        // box and the stored box match.
        putBox(box.chunkAligned());
        return this;
    }

    @JsonIgnore
    public int getChunkArea() {
        return ZoneHelper.getChunkArea(getBox());
    }

    @JsonIgnore
    public LinkedHashMap<String, LinkedHashSet<String>> getTasks() {
        // The map is created lazily and kept, so entries added to the returned map are stored with
        // the zone.
        if (tasks == null) {
            tasks = new LinkedHashMap<>();
        }
        return tasks;
    }

    @JsonIgnore
    public List<Snapshot> getSnapshots() {
        if (snapshots == null) {
            // This empty list is immutable and not kept. Only addSnapshot creates the real list,
            // so nothing may be added to this return value.
            return Collections.emptyList();
        }
        return snapshots;
    }

    @JsonIgnore
    public long getTotalSnapshotsSize() {
        return Snapshot.totalSize(getSnapshots());
    }

    /**
     * Copies the zone's box into a new snapshot appended at the end, under the world quota
     * worldMaxTotalZoneSnapshotSize. Null when the copy cannot be stored.
     *
     * @throws ZoneSnapshotQuotaExceeded when the snapshot would take the world's zone snapshots past
     *                                   the quota
     */
    public Snapshot addSnapshot(String zoneName, Player player) {
        World world = player.getWorld();
        WorldData worldData = DataController.getWorldData(world);
        // The copy is made before the quota check, because its size is only known once it exists.
        Snapshot snapshot = Snapshot.copy(player, getBox(), "zone-" + zoneName, getSnapshots());
        long quota = worldData.getWorldSettings().getWorldMaxTotalZoneSnapshotSize();
        long currentSize = worldData.getWorldZones().getTotalSnapshotsSize();
        // Example: with a quota of 1000 and a current total of 900, a new snapshot of 150 gives
        // 1050 and throws. A snapshot of 100 gives exactly 1000 and is allowed.
        if (currentSize + snapshot.getSize() > quota) {
            throw new ZoneSnapshotQuotaExceeded(player, quota, currentSize, snapshot.getSize());
        }
        // The snapshot joins the list only after a successful store, so a failed store leaves the
        // zone's list as it was.
        if (!snapshot.store(world, false)) {
            return null;
        }
        if (snapshots == null) {
            snapshots = new ArrayList<>();
        }
        snapshots.add(snapshot);
        return snapshot;
    }

    /**
     * Drops the snapshot and its stored copy; null when there is no such snapshot. A copy that
     * cannot be deleted from the store does not keep the snapshot.
     */
    public Snapshot removeSnapshot(int index, String zoneName, World world) {
        return Snapshot.remove(getSnapshots(), index, world);
    }

    /**
     * Restores the snapshot at the zone's box; null when there is no such snapshot or it cannot be
     * read.
     */
    public Snapshot restoreSnapshot(int index, String zoneName, World world) {
        return Snapshot.render(getSnapshots(), index, world, false);
    }

    /**
     * Removes the stored snapshots; to be called before the zone leaves the world's map.
     */
    public void delete(World world, String name) {
        // Only the stored copies are deleted. The list itself is left, since the zone leaves the
        // map right after.
        for (Snapshot snapshot : getSnapshots()) {
            snapshot.delete(world);
        }
    }

    @Override
    public Class<ZoneGroupType> getGroupEnumClass() {
        return ZoneGroupType.class;
    }
}
