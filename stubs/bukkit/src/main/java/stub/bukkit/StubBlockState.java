// Stub server (stand-in for a Minecraft server behind the Bukkit API): a snapshot of a block.
package stub.bukkit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StubBlockState implements BlockState {

    protected final StubBlock block;
    private BlockData data;

    StubBlockState(StubBlock block) {
        this.block = block;
        this.data = block.getBlockData();
    }

    @Override
    public StubBlock getBlock() {
        return block;
    }

    @Override
    public StubWorld getWorld() {
        return block.getWorld();
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }

    @Override
    public Material getType() {
        return data.getMaterial();
    }

    @Override
    public BlockData getBlockData() {
        return data.clone();
    }

    @Override
    public void setBlockData(BlockData data) {
        this.data = data.clone();
    }

    @Override
    public boolean update() {
        return update(false);
    }

    /** Writes the snapshot back; without force only while the block still has the snapshot's type. */
    @Override
    public boolean update(boolean force) {
        if (!force && block.getType() != getType()) {
            return false;
        }
        block.setBlockData(data);
        return true;
    }
}
