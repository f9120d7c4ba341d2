// Stub server (stand-in for a Minecraft server behind the Bukkit API): a lever's or button's block data.
package stub.bukkit;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Switch;

public class SwitchData extends PlainData implements Switch {

    SwitchData(Material material, Map<String, String> properties) {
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
    public boolean isPowered() {
        return Boolean.parseBoolean(get("powered"));
    }

    @Override
    public void setPowered(boolean powered) {
        set("powered", Boolean.toString(powered));
    }
}
