// Stub server (stand-in for a Minecraft server behind the Bukkit API): block data as a material and its properties.
package stub.bukkit;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

/**
 * Block data of a material without a typed interface; the base of the typed ones. The form is
 * {@code minecraft:oak_door[facing=north,half=lower,…]}, properties in name order, as Minecraft writes it.
 * The known properties of each material and their allowed values (the first is the default) are listed here.
 */
public class PlainData implements BlockData {

    private static final List<String> BOOL = List.of("false", "true");
    private static final List<String> HORIZONTAL = List.of("north", "south", "west", "east");
    private static final Set<BlockFace> HORIZONTAL_FACES = EnumSet.of(BlockFace.NORTH, BlockFace.SOUTH, BlockFace.WEST, BlockFace.EAST);
    private static final Map<Material, Map<String, List<String>>> PROPERTIES = new EnumMap<>(Material.class);

    static {
        // Only doors, chests, levers, buttons, tall seagrass, water, lava and kelp get properties
        // in this stub. Every other material, stairs for example, gets none, unlike Minecraft, so
        // parsing minecraft:oak_stairs[facing=east] throws here.
        for (Material material : Material.values()) {
            Map<String, List<String>> props = new LinkedHashMap<>();
            String name = material.name();
            if (name.endsWith("_DOOR")) {
                props.put("facing", HORIZONTAL);
                props.put("half", List.of("lower", "upper"));
                props.put("hinge", List.of("left", "right"));
                props.put("open", BOOL);
                props.put("powered", BOOL);
            } else if (material == Material.CHEST) {
                props.put("facing", HORIZONTAL);
                props.put("type", List.of("single", "left", "right"));
                props.put("waterlogged", BOOL);
            } else if (material == Material.LEVER || name.endsWith("_BUTTON")) {
                props.put("face", List.of("wall", "floor", "ceiling"));
                props.put("facing", HORIZONTAL);
                props.put("powered", BOOL);
            } else if (material == Material.TALL_SEAGRASS) {
                props.put("half", List.of("lower", "upper"));
            } else if (material == Material.WATER || material == Material.LAVA) {
                props.put("level", range(15));
            } else if (material == Material.KELP) {
                props.put("age", range(25));
            }
            PROPERTIES.put(material, props);
        }
    }

    private final Material material;
    private final TreeMap<String, String> properties;

    protected PlainData(Material material, Map<String, String> properties) {
        this.material = material;
        this.properties = new TreeMap<>(properties);
    }

    /** The material's data with its default properties. */
    public static PlainData create(Material material) {
        if (!material.isBlock()) {
            throw new IllegalArgumentException("Not a block material: " + material);
        }
        Map<String, String> props = new TreeMap<>();
        PROPERTIES.get(material).forEach((key, values) -> props.put(key, values.get(0)));
        return create(material, props);
    }

    private static PlainData create(Material material, Map<String, String> props) {
        String name = material.name();
        if (name.endsWith("_DOOR")) {
            return new DoorData(material, props);
        } else if (material == Material.CHEST) {
            return new ChestData(material, props);
        } else if (material == Material.LEVER || name.endsWith("_BUTTON")) {
            return new SwitchData(material, props);
        } else if (material == Material.TALL_SEAGRASS) {
            return new BisectedData(material, props);
        }
        // Water, lava and kelp fall through to plain data. Unlike Bukkit's data for them, it does
        // not implement Levelled or Ageable, so their level and age can only be reached through
        // the string form.
        return new PlainData(material, props);
    }

    /** Parses {@code minecraft:name[key=value,…]} (namespace and properties optional); missing properties keep their defaults. */
    public static PlainData parse(String data) {
        String text = data.trim();
        int bracket = text.indexOf('[');
        String name = bracket < 0 ? text : text.substring(0, bracket);
        if (name.startsWith("minecraft:")) {
            name = name.substring("minecraft:".length());
        }
        Material material = Material.getMaterial(name.toUpperCase(Locale.ROOT));
        if (material == null || !material.isBlock() || name.isEmpty()) {
            throw new IllegalArgumentException("Could not parse data: " + data);
        }
        PlainData result = create(material);
        if (bracket >= 0) {
            if (!text.endsWith("]")) {
                throw new IllegalArgumentException("Could not parse data: " + data);
            }
            String body = text.substring(bracket + 1, text.length() - 1).trim();
            for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) {
                    throw new IllegalArgumentException("Could not parse data: " + data);
                }
                result.set(kv[0].trim(), kv[1].trim());
            }
        }
        return result;
    }

    private static List<String> range(int max) {
        return IntStream.rangeClosed(0, max).mapToObj(Integer::toString).collect(Collectors.toList());
    }

    protected String get(String key) {
        return properties.get(key);
    }

    protected void set(String key, String value) {
        List<String> allowed = PROPERTIES.get(material).get(key);
        if (allowed == null || !allowed.contains(value)) {
            throw new IllegalArgumentException("Invalid property " + key + "=" + value + " for " + material);
        }
        properties.put(key, value);
    }

    protected BlockFace getFacingProperty() {
        return BlockFace.valueOf(get("facing").toUpperCase(Locale.ROOT));
    }

    protected void setFacingProperty(BlockFace facing) {
        if (!HORIZONTAL_FACES.contains(facing)) {
            throw new IllegalArgumentException("Invalid face " + facing + ". Must be one of " + HORIZONTAL_FACES);
        }
        set("facing", facing.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        String name = "minecraft:" + material.name().toLowerCase(Locale.ROOT);
        if (properties.isEmpty()) {
            return name;
        }
        return name + properties.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }

    @Override
    public PlainData clone() {
        return create(material, properties);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlainData && material == ((PlainData) obj).material
                && properties.equals(((PlainData) obj).properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, properties);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getAsString() + "}";
    }

}
