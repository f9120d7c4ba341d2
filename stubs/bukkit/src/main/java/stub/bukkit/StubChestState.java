// Stub server (stand-in for a Minecraft server behind the Bukkit API): a chest's block state with its inventory.
package stub.bukkit;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.inventory.Inventory;

/**
 * getInventory() is the double chest's inventory when this chest is one half of a double chest:
 * a chest of type left has its other half (type right, same facing) on its facing's clockwise side,
 * and the type-right half is the double chest's left side (Minecraft's order of the two inventories).
 */
public class StubChestState extends StubBlockState implements org.bukkit.block.Chest {

    StubChestState(StubBlock block) {
        super(block);
    }

    @Override
    public Inventory getBlockInventory() {
        return getWorld().getChestInventory(block.getX(), block.getY(), block.getZ());
    }

    @Override
    public Inventory getInventory() {
        BlockData data = block.getBlockData();
        if (!(data instanceof Chest) || ((Chest) data).getType() == Chest.Type.SINGLE) {
            return getBlockInventory();
        }
        Chest chest = (Chest) data;
        boolean left = chest.getType() == Chest.Type.LEFT;
        BlockFace side = left ? clockwise(chest.getFacing()) : clockwise(chest.getFacing()).getOppositeFace();
        StubBlock other = (StubBlock) block.getRelative(side);
        BlockData otherData = other.getBlockData();
        if (!(otherData instanceof Chest) || ((Chest) otherData).getFacing() != chest.getFacing()
                || ((Chest) otherData).getType() != (left ? Chest.Type.RIGHT : Chest.Type.LEFT)) {
            return getBlockInventory();
        }
        Inventory mine = getBlockInventory();
        Inventory theirs = new StubChestState(other).getBlockInventory();
        return left ? new StubDoubleChestInventory(theirs, mine) : new StubDoubleChestInventory(mine, theirs);
    }

    private static BlockFace clockwise(BlockFace face) {
        switch (face) {
            case NORTH: return BlockFace.EAST;
            case EAST: return BlockFace.SOUTH;
            case SOUTH: return BlockFace.WEST;
            default: return BlockFace.NORTH;
        }
    }
}
