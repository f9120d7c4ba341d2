// Stub server (stand-in for a Minecraft server behind the Bukkit API): a block, a live view of one coordinate.
package stub.bukkit;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StubBlock implements Block {

    private final StubWorld world;
    private final int x;
    private final int y;
    private final int z;

    StubBlock(StubWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public StubWorld getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    @Override
    public Material getType() {
        return world.getData(x, y, z).getMaterial();
    }

    /** Sets the material with its default data (as Bukkit does). */
    @Override
    public void setType(Material type) {
        world.setData(x, y, z, PlainData.create(type));
    }

    /** A copy: change it and hand it back with setBlockData. */
    @Override
    public BlockData getBlockData() {
        return world.getData(x, y, z);
    }

    @Override
    public void setBlockData(BlockData data) {
        world.setData(x, y, z, data);
    }

    @Override
    public BlockState getState() {
        // Only a chest gets a typed state in this stub. Any other block, a furnace or a sign for
        // example, gets a plain snapshot, unlike Bukkit, which returns typed states for them.
        return getType() == Material.CHEST ? new StubChestState(this) : new StubBlockState(this);
    }

    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    @Override
    public boolean breakNaturally() {
        if (getType() == Material.AIR) {
            return false;
        }
        // This stub only turns the block to air and spawns no drops, unlike Bukkit, which drops
        // the block's items as if it had been mined.
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StubBlock && ((StubBlock) obj).world == world && ((StubBlock) obj).x == x
                && ((StubBlock) obj).y == y && ((StubBlock) obj).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "StubBlock{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}";
    }
}
