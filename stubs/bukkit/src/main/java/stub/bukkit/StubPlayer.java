// Stub server (stand-in for a Minecraft server behind the Bukkit API): an online player.
package stub.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Keeps every message it is sent (text as sent, colour codes included) and the inventory it has open.
 * getTargetBlock returns the block set with lookAt, else the block on its line of sight.
 */
public class StubPlayer extends StubLivingEntity implements Player {

    private final StubServer server;
    private final StubOfflinePlayer record;
    private final List<String> messages = new ArrayList<>();
    private String displayName;
    private String listName;
    private Block target;
    private StubInventoryView view;
    boolean online = true;

    StubPlayer(StubServer server, StubOfflinePlayer record, Location location) {
        super(record.getUniqueId(), EntityType.PLAYER, location);
        this.server = server;
        this.record = record;
        this.displayName = record.getName();
        this.listName = record.getName();
    }

    // --- for tests and the host

    /** The messages received so far, in order. */
    public List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    public void clearMessages() {
        messages.clear();
    }

    /** Makes the player look at that block of their world (getTargetBlock returns it until the next lookAt). */
    public void lookAt(int x, int y, int z) {
        lookAt(getWorld().getBlockAt(x, y, z));
    }

    /** Makes the player look at that block; null goes back to the line of sight. */
    public void lookAt(Block block) {
        this.target = block;
    }

    /** The inventory the player has open, or null. */
    public Inventory getOpenedInventory() {
        return view == null ? null : view.getTopInventory();
    }

    public void setBedSpawnLocation(Location location) {
        record.bedSpawn = location == null ? null : location.clone();
    }

    // --- Player

    @Override
    public String getName() {
        return record.getName();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? getName() : name;
    }

    @Override
    public String getPlayerListName() {
        return listName;
    }

    @Override
    public void setPlayerListName(String name) {
        this.listName = name == null ? getName() : name;
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        messages.add(message);
        server.messageSent(this, message);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public StubServer getServer() {
        return server;
    }

    @Override
    public boolean isOp() {
        return record.isOp();
    }

    @Override
    public void setOp(boolean value) {
        record.setOp(value);
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Location getBedSpawnLocation() {
        return record.getBedSpawnLocation();
    }

    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        return target != null ? target : super.getTargetBlock(transparent, maxDistance);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent fires here, and the new view just replaces the open one; on a
        // server opening fires that event, which can cancel it.
        view = new StubInventoryView(this, inventory);
        return view;
    }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent fires here, unlike a server.
        view = null;
    }

    @Override
    public void remove() {
        // players are not removed like entities; they quit
    }

    @Override
    public String toString() {
        return "StubPlayer{" + getName() + "}";
    }

    static final class StubInventoryView extends InventoryView {

        private final HumanEntity player;
        private final Inventory top;

        StubInventoryView(HumanEntity player, Inventory top) {
            this.player = player;
            this.top = top;
        }

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public HumanEntity getPlayer() {
            return player;
        }

        @Override
        public String getTitle() {
            return top instanceof StubInventory ? ((StubInventory) top).getTitle() : "Chest";
        }
    }
}
