package com.miravan.mine.mineshare.entity.space;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravan.mine.mineshare.entity.data.DataController;
import com.miravan.mine.mineshare.entity.permission.GroupedBoxObject;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Box;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;
import com.miravan.mine.mineshare.entity.world.WorldData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A box whose frames (snapshots of the box) are played by its triggers: trigger() opens it from
 * frame 0 towards the last frame, or closes it back to frame 0 when it stands open, one frame per
 * tick. Box corners and triggers are kept as int arrays of x, y, z indexed by Axis.index. The
 * animation state is stored too, so the frame the space shows is known after a restart.
 */
public class Space extends GroupedBoxObject<SpaceGroupType> {

    /**
     * Trigger name to x, y, z. Names keep the order in which they were first added.
     */
    @JsonProperty
    private LinkedHashMap<String, int[]> triggers;

    @JsonProperty
    private List<Snapshot> snapshots;

    @JsonProperty
    private long closeAfterMillis;

    /**
     * The default, STOP, means no animation runs.
     */
    @JsonProperty
    private State state = State.STOP;

    /**
     * Index of the frame rendered last; -1 before the first frame of an opening.
     */
    @JsonProperty
    private int frame;

    /**
     * When the last opening reached the last frame, 0 when the space does not stand open.
     */
    @JsonProperty
    private long openedAt;

    @JsonIgnore
    public Space setBox(Box box) {
        putBox(box);
        return this;
    }

    public long getCloseAfterMillis() {
        return closeAfterMillis;
    }

    public void setCloseAfterMillis(long closeAfterMillis) {
        this.closeAfterMillis = closeAfterMillis;
    }

    public void setState(State state) {
        this.state = state;
    }

    @JsonIgnore
    public Coordinate getTriggerCoordinate(String name) {
        if (triggers == null) {
            return null;
        }
        int[] trigger = triggers.get(name);
        if (trigger == null) {
            return null;
        }
        return fromArray(trigger);
    }

    /**
     * An existing trigger of that name is moved to the new coordinate.
     */
    public void addTriggerCoordinate(String name, Coordinate coordinate) {
        if (triggers == null) {
            triggers = new LinkedHashMap<>();
        }
        triggers.put(name, fromCoordinate(coordinate));
    }

    public boolean removeTrigger(String name) {
        return triggers != null && triggers.remove(name) != null;
    }

    @JsonIgnore
    public Set<String> getAllTriggers() {
        if (triggers == null) {
            return Collections.emptySet();
        }
        return triggers.keySet();
    }

    public boolean isTrigger(Coordinate coordinate) {
        if (triggers == null) {
            return false;
        }
        for (int[] trigger : triggers.values()) {
            if (coordinate.equals(fromArray(trigger))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the space from frame 0, or closes it when it stands open; a running animation turns
     * back from the frame it has reached. Nothing happens without two frames.
     */
    public void trigger() {
        // For example, three frames give last = 2. With one frame or none there is nothing to
        // animate.
        int last = getSnapshots().size() - 1;
        if (last < 1) {
            return;
        }
        // Turning back keeps frame, so the next tick goes back from the frame already reached.
        if (state == State.OPENING) {
            state = State.CLOSING;
        } else if (state == State.CLOSING) {
            state = State.OPENING;
        } else if (frame == last) {
            state = State.CLOSING;
        } else {
            state = State.OPENING;
            // Stopped anywhere else, it opens from the start. frame = -1 makes the first tick
            // render frame 0.
            frame = -1;
        }
        // Cleared on every trigger, so the automatic close never follows a manual one.
        openedAt = 0;
    }

    /**
     * One animation step: renders the next frame of an opening or closing and stops at the last
     * frame or frame 0; an open space with closeAfterMillis starts closing that long after it
     * opened. Returns true when an animation has just stopped, so the stored state can be updated.
     */
    public boolean tick(World world) {
        List<Snapshot> frames = getSnapshots();
        long now = System.currentTimeMillis();
        for (Snapshot snapshot : frames) {
            // Every frame's cache is checked on each tick, whether or not the space is animating.
            snapshot.expireCache(world);
        }
        int last = frames.size() - 1;
        if (state == State.OPENING || state == State.CLOSING) {
            // The clamp covers frames removed after frame was set. For example, frame 4 with last
            // 2 gives 3 when opening, which stops the animation, and 1 when closing.
            int next = Math.min(frame, last) + (state == State.OPENING ? 1 : -1);
            // A frame that cannot be rendered stops the animation, and frame stays at the last
            // frame shown.
            if (next < 0 || next > last || !frames.get(next).render(world, true)) {
                state = State.STOP;
                return true;
            }
            frame = next;
            if (state == State.OPENING && frame == last) {
                state = State.STOP;
                // Marks the opening time for closeAfterMillis.
                openedAt = now;
                return true;
            }
            if (state == State.CLOSING && frame == 0) {
                state = State.STOP;
                return true;
            }
            return false;
        }
        // 0 for closeAfterMillis means the space never closes by itself. Closing starts at the
        // next tick, from the last frame.
        if (closeAfterMillis > 0 && openedAt > 0 && frame == last && now - openedAt >= closeAfterMillis) {
            state = State.CLOSING;
            openedAt = 0;
        }
        return false;
    }

    @JsonIgnore
    public List<Snapshot> getSnapshots() {
        if (snapshots == null) {
            return Collections.emptyList();
        }
        return snapshots;
    }

    /**
     * Copies the space's box into a new frame at the index (0..number of frames) under the world
     * quota worldMaxTotalSpaceSnapshotSize. Null when the index is out of range or the copy cannot
     * be stored.
     *
     * @throws SpaceSnapshotQuotaExceeded when the frame would take the world's frames past the quota
     */
    public Snapshot addFrame(int index, String name, Player player) {
        // The index may equal the frame count, which appends the frame.
        if (index < 0 || index > getSnapshots().size()) {
            return null;
        }
        World world = player.getWorld();
        WorldData worldData = DataController.getWorldData(world);
        // The copy is made first because the quota is checked against its actual size in bytes.
        // Making it also discards the player's selection.
        Snapshot snapshot = Snapshot.copy(player, getBox(), "space-" + name, getSnapshots());
        long quota = worldData.getWorldSettings().getWorldMaxTotalSpaceSnapshotSize();
        // The sum over all spaces of the world, not just this one.
        long currentSize = worldData.getWorldSpaces().getTotalSnapshotsSize();
        if (currentSize + snapshot.getSize() > quota) {
            throw new SpaceSnapshotQuotaExceeded(player, quota, currentSize, snapshot.getSize());
        }
        if (!snapshot.store(world, true)) {
            return null;
        }
        if (snapshots == null) {
            snapshots = new ArrayList<>();
        }
        // The frame is added only after it is stored. Frames from the index on shift up by one.
        snapshots.add(index, snapshot);
        return snapshot;
    }

    /**
     * Drops the frame and its stored copy; null when there is no such frame. A copy that cannot be
     * deleted from the store does not keep the frame.
     */
    public Snapshot removeFrame(int index, String name, World world) {
        // Without any frame, getSnapshots gives an empty list, so the result is null.
        return Snapshot.remove(getSnapshots(), index, world);
    }

    /**
     * Restores the frame at the space's box; null when there is no such frame or it cannot be
     * read.
     */
    public Snapshot renderFrame(int index, String name, World world) {
        Snapshot snapshot = Snapshot.render(getSnapshots(), index, world, true);
        if (snapshot == null) {
            return null;
        }
        // A shown frame counts as the current one. Clearing openedAt keeps an automatic close from
        // following.
        frame = index;
        openedAt = 0;
        return snapshot;
    }

    /**
     * Removes the stored frames; called before the space leaves the world's map.
     */
    public void delete(World world, String name) {
        // Each failed delete is logged by Snapshot.delete and the loop goes on.
        for (Snapshot snapshot : getSnapshots()) {
            snapshot.delete(world);
        }
    }

    @JsonIgnore
    public long getTotalSnapshotsSize() {
        return Snapshot.totalSize(getSnapshots());
    }

    @Override
    public Class<SpaceGroupType> getGroupEnumClass() {
        return SpaceGroupType.class;
    }
}
