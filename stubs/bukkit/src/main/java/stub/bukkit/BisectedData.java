// Stub server (stand-in for a Minecraft server behind the Bukkit API): block data of a two-block plant (tall seagrass), and the halves of a door.
package stub.bukkit;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.data.Bisected;

public class BisectedData extends PlainData implements Bisected {

    BisectedData(Material material, Map<String, String> properties) {
        super(material, properties);
    }

    @Override
    public Half getHalf() {
        return "upper".equals(get("half")) ? Half.TOP : Half.BOTTOM;
    }

    @Override
    public void setHalf(Half half) {
        set("half", half == Half.TOP ? "upper" : "lower");
    }
}
