// Stub server (stand-in for a Minecraft server behind the Bukkit API): an inventory of item slots.
package stub.bukkit;

import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StubInventory implements Inventory {

    private final ItemStack[] items;
    private final String title;
    private final Supplier<InventoryHolder> holder;
    private final Location location;

    StubInventory(int size, String title, Supplier<InventoryHolder> holder, Location location) {
        this.items = new ItemStack[size];
        this.title = title;
        this.holder = holder;
        this.location = location;
    }

    /** The title given to Bukkit.createInventory (what the player's view shows). */
    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder == null ? null : holder.get();
    }

    @Override
    public Location getLocation() {
        return location == null ? null : location.clone();
    }
}
