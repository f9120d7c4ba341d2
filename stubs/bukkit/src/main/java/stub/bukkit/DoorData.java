// Stub server (stand-in for a Minecraft server behind the Bukkit API): a door's block data.
package stub.bukkit;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Door;

public class DoorData extends BisectedData implements Door {

    DoorData(Material material, Map<String, String> properties) {
        super(material, properties);
    }

    @Override
    public BlockFace getFacing() {
        return getFacingProperty();
    }

    @Override
    public void setFacing(BlockFace facing) {
        setFacingProperty(facing);
    }

    @Override
    public boolean isOpen() {
        return Boolean.parseBoolean(get("open"));
    }

    @Override
    public void setOpen(boolean open) {
        set("open", Boolean.toString(open));
    }

    @Override
    public boolean isPowered() {
        return Boolean.parseBoolean(get("powered"));
    }

    @Override
    public void setPowered(boolean powered) {
        set("powered", Boolean.toString(powered));
    }
}
