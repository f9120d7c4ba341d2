// Stub server (stand-in for a Minecraft server behind the Bukkit API): the joined inventory of a double chest.
package stub.bukkit;

import org.bukkit.Location;
import org.bukkit.block.DoubleChest;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Slots 0–26 are the left side's, 27–53 the right side's; the location is midway between the halves. */
public class StubDoubleChestInventory implements DoubleChestInventory {

    private final Inventory left;
    private final Inventory right;

    StubDoubleChestInventory(Inventory left, Inventory right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public Inventory getLeftSide() {
        return left;
    }

    @Override
    public Inventory getRightSide() {
        return right;
    }

    @Override
    public DoubleChest getHolder() {
        return new DoubleChest(this);
    }

    @Override
    public int getSize() {
        return left.getSize() + right.getSize();
    }

    @Override
    public ItemStack getItem(int index) {
        return index < left.getSize() ? left.getItem(index) : right.getItem(index - left.getSize());
    }

    @Override
    public void setItem(int index, ItemStack item) {
        if (index < left.getSize()) {
            left.setItem(index, item);
        } else {
            right.setItem(index - left.getSize(), item);
        }
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] all = new ItemStack[getSize()];
        System.arraycopy(left.getContents(), 0, all, 0, left.getSize());
        System.arraycopy(right.getContents(), 0, all, left.getSize(), right.getSize());
        return all;
    }

    @Override
    public void clear() {
        left.clear();
        right.clear();
    }

    @Override
    public Location getLocation() {
        Location a = left.getLocation();
        Location b = right.getLocation();
        return new Location(a.getWorld(), (a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2, (a.getZ() + b.getZ()) / 2);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StubDoubleChestInventory && ((StubDoubleChestInventory) obj).left == left
                && ((StubDoubleChestInventory) obj).right == right;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(left) * 31 + System.identityHashCode(right);
    }
}
