// Stub server (stand-in for a Minecraft server behind the Bukkit API): an item's meta, only the display name.
package stub.bukkit;

import java.util.Objects;

import org.bukkit.inventory.meta.ItemMeta;

public class StubItemMeta implements ItemMeta {

    private String displayName;

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public StubItemMeta clone() {
        StubItemMeta copy = new StubItemMeta();
        copy.displayName = displayName;
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StubItemMeta && Objects.equals(displayName, ((StubItemMeta) obj).displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(displayName);
    }

    @Override
    public String toString() {
        return "ItemMeta{displayName=" + displayName + "}";
    }
}
