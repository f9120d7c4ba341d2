// Stub server (stand-in for a Minecraft server behind the Bukkit API): a chest's block data.
package stub.bukkit;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;

/** type=left/right marks the halves of a double chest (the other half is beside it, as in Minecraft). */
public class ChestData extends PlainData implements Chest {

    ChestData(Material material, Map<String, String> properties) {
        super(material, properties);
    }

    @Override
    public Type getType() {
        return Type.valueOf(get("type").toUpperCase(Locale.ROOT));
    }

    @Override
    public void setType(Type type) {
        set("type", type.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public BlockFace getFacing() {
        return getFacingProperty();
    }

    @Override
    public void setFacing(BlockFace facing) {
        setFacingProperty(facing);
    }
}
