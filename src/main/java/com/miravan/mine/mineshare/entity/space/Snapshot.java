package com.miravan.mine.mineshare.entity.space;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.MineShareException;
import com.miravan.mine.mineshare.entity.area.CompressedArea;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.selection.Selection;
import com.miravan.mine.mineshare.entity.selection.SelectionState;
import com.miravan.mine.mineshare.entity.user.UserDataController;
import com.miravan.mine.mineshare.entity.world.WorldSettings;
import com.miravan.mine.mineshare.rostore.Key;
import com.miravan.mine.mineshare.rostore.KeyType;
import com.miravan.mine.mineshare.rostore.RoStore;
import com.miravan.mine.mineshare.rostore.VersionedObject;

import java.nio.ByteBuffer;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * One stored copy of a box (a space frame or a zone snapshot): the CompressedArea bytes are kept in
 * the store under a WORLD_PRIVATE key of this name, only the name and the size in bytes are
 * persisted here. Rendering restores the copy at its original box.
 */
public class Snapshot {
    /**
     * Also the store key, unique among the owner's snapshots in this list.
     */
    @JsonProperty
    private String name;

    /**
     * Persisted so that totals and quotas can be summed without reading the stored bytes.
     */
    @JsonProperty
    private long size;

    /**
     * Bytes kept in memory: a copy not stored yet, or a small frame that is rendered again and
     * again (at most maximumSpaceSnapshotSizeToKeepInCache bytes).
     */
    @JsonIgnore
    private byte[] data;

    /**
     * Set only when the bytes are kept in memory; expireCache measures from it.
     */
    @JsonIgnore
    private long lastUsed;

    /**
     * Used when the snapshot is read back from stored JSON.
     */
    public Snapshot() {
    }

    private Snapshot(String name, byte[] data) {
        this.name = name;
        this.size = data.length;
        this.data = data;
    }

    public long getSize() {
        return size;
    }

    /**
     * Copies the box from the player's world, every block included; the player's selection is
     * discarded first so that its cage is not captured. The name is the owner's prefix with the
     * first index no other snapshot of the owner uses, e.g. space-door-0, space-door-1. The copy
     * reaches the store only through store().
     */
    public static Snapshot copy(Player player, Box box, String owner, List<Snapshot> existing) {
        // Takes the lowest free index. With space-door-0 and space-door-2 taken, the new name is
        // space-door-1.
        int index = 0;
        while (isNameUsed(owner + "-" + index, existing)) {
            index++;
        }
        Selection selection = UserDataController.getOrCreateUserData(player).getSelection();
        if (selection.getSelectionState() != SelectionState.INACTIVE) {
            selection.discard();
        }
        // A null set excludes no material. The size is the full length of the buffer's array.
        byte[] bytes = CompressedArea.fromWorld(player.getWorld(), box, null).getByteBuffer().array();
        return new Snapshot(owner + "-" + index, bytes);
    }

    private static boolean isNameUsed(String name, List<Snapshot> existing) {
        for (Snapshot s : existing) {
            if (name.equals(s.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the copied bytes; false when the store fails. With keepInCache a small copy stays in
     * memory for rendering.
     */
    public boolean store(World world, boolean keepInCache) {
        try {
            // data is set only by copy or a render, so this posts those bytes.
            RoStore.post(VersionedObject.convert(getKey(world), data, null));
        } catch (MineShareException e) {
            Bukkit.getLogger().warning("Snapshot " + name + " has not been stored: " + e.getMessage());
            return false;
        }
        // Runs only after a successful post. Otherwise the bytes stay in memory.
        keep(world, keepInCache);
        return true;
    }

    /**
     * Restores the copy at its original box; false when it cannot be read.
     */
    public boolean render(World world, boolean keepInCache) {
        try {
            // Cached bytes spare a read from the store.
            byte[] bytes = data != null ? data : RoStore.get(getKey(world)).getObject();
            CompressedArea.fromBuffer(ByteBuffer.wrap(bytes)).restore(world, Material.AIR);
            // Cached only after the restore succeeds, so a failed render leaves the cache as it
            // was.
            data = bytes;
        } catch (MineShareException e) {
            Bukkit.getLogger().warning("Snapshot " + name + " has not been rendered: " + e.getMessage());
            return false;
        }
        keep(world, keepInCache);
        return true;
    }

    /**
     * Removes the stored copy; false when the store fails.
     */
    public boolean delete(World world) {
        // The memory copy is dropped even when the store delete fails.
        data = null;
        try {
            RoStore.delete(getKey(world));
        } catch (MineShareException e) {
            Bukkit.getLogger().warning("Snapshot " + name + " has not been deleted: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Drops the bytes kept in memory once they have not been used for
     * maximumSpaceSnapshotCacheDurationMillis.
     */
    public void expireCache(World world) {
        if (data != null && System.currentTimeMillis() - lastUsed >
                DataController.getWorldData(world).getWorldSettings().getMaximumSpaceSnapshotCacheDurationMillis()) {
            data = null;
        }
    }

    private void keep(World world, boolean keepInCache) {
        WorldSettings settings = DataController.getWorldData(world).getWorldSettings();
        // A copy larger than the limit is never kept. With a limit of 1000, a 1200-byte frame is
        // read from the store on each render.
        if (keepInCache && size <= settings.getMaximumSpaceSnapshotSizeToKeepInCache()) {
            lastUsed = System.currentTimeMillis();
        } else {
            data = null;
        }
    }

    /**
     * Sums the persisted sizes only; no bytes are read.
     */
    public static long totalSize(List<Snapshot> snapshots) {
        long total = 0;
        for (Snapshot snapshot : snapshots) {
            total += snapshot.getSize();
        }
        return total;
    }

    /**
     * Drops the snapshot at the index and its stored copy; null when there is no such snapshot. A
     * copy that cannot be deleted from the store does not keep the snapshot.
     */
    public static Snapshot remove(List<Snapshot> snapshots, int index, World world) {
        if (index < 0 || index >= snapshots.size()) {
            return null;
        }
        Snapshot snapshot = snapshots.remove(index);
        snapshot.delete(world);
        return snapshot;
    }

    /**
     * Renders the snapshot at the index; null when there is no such snapshot or it cannot be read.
     */
    public static Snapshot render(List<Snapshot> snapshots, int index, World world, boolean keepInCache) {
        // The index is checked before get, so render runs only on an existing snapshot.
        if (index < 0 || index >= snapshots.size() || !snapshots.get(index).render(world, keepInCache)) {
            return null;
        }
        return snapshots.get(index);
    }

    private Key getKey(World world) {
        return new Key(KeyType.WORLD_PRIVATE, name, world);
    }
}
