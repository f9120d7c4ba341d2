// Stub server (stand-in for a Minecraft server behind the Bukkit API): a world in memory.
package stub.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;

/**
 * Blocks by coordinate: stone from y=-64 up to the floor at y=63, air above, unless set. Chests keep
 * their inventory while they stay chests. Every chunk counts as loaded.
 */
public class StubWorld implements World {

    public static final int FLOOR_Y = 63;
    public static final int MIN_Y = -64;

    private record Pos(int x, int y, int z) {
    }

    private final StubServer server;
    private final String name;
    private final UUID uid;
    private final Environment environment;
    private final WorldType type;
    private final File folder;
    private final Map<Pos, PlainData> blocks = new HashMap<>();
    private final Map<Pos, StubInventory> chestInventories = new HashMap<>();
    private final Map<Material, PlainData> defaults = new EnumMap<>(Material.class);
    private final Map<UUID, StubEntity> entities = new LinkedHashMap<>();
    private Location spawn;

    StubWorld(StubServer server, String name, Environment environment, WorldType type, File folder) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        this.type = type;
        this.folder = folder;
        this.uid = readOrCreateUid(folder);
        this.spawn = new Location(this, 0.5, FLOOR_Y + 1, 0.5);
    }

    /** As Minecraft does, the id lives in the world folder (uid.dat), so a world loaded again keeps it. */
    private static UUID readOrCreateUid(File folder) {
        File file = new File(folder, "uid.dat");
        try {
            if (file.exists()) {
                return UUID.fromString(Files.readString(file.toPath(), StandardCharsets.UTF_8).trim());
            }
            Files.createDirectories(folder.toPath());
            UUID uid = UUID.randomUUID();
            Files.writeString(file.toPath(), uid.toString(), StandardCharsets.UTF_8);
            return uid;
        } catch (IOException | IllegalArgumentException e) {
            return UUID.randomUUID();
        }
    }

    // --- blocks, as StubBlock reads and writes them

    PlainData getData(int x, int y, int z) {
        PlainData data = blocks.get(new Pos(x, y, z));
        if (data == null) {
            Material generated = y <= FLOOR_Y && y >= MIN_Y ? Material.STONE : Material.AIR;
            data = defaults.computeIfAbsent(generated, PlainData::create);
        }
        return data.clone();
    }

    void setData(int x, int y, int z, BlockData data) {
        Pos pos = new Pos(x, y, z);
        PlainData copy = (PlainData) data.clone();
        blocks.put(pos, copy);
        if (copy.getMaterial() != Material.CHEST) {
            chestInventories.remove(pos);
        }
    }

    StubInventory getChestInventory(int x, int y, int z) {
        return chestInventories.computeIfAbsent(new Pos(x, y, z),
                p -> new StubInventory(27, "Chest", () -> holderAt(x, y, z), new Location(this, x, y, z)));
    }

    private InventoryHolder holderAt(int x, int y, int z) {
        BlockState state = getBlockAt(x, y, z).getState();
        return state instanceof InventoryHolder ? (InventoryHolder) state : null;
    }

    /**
     * Sets a block from {@code MATERIAL}, {@code MATERIAL[key=value,…]} or {@code minecraft:name[…]}
     * (missing properties keep their defaults).
     */
    public Block setBlock(int x, int y, int z, String spec) {
        String text = spec.trim();
        int bracket = text.indexOf('[');
        String name = bracket < 0 ? text : text.substring(0, bracket);
        if (!name.contains(":")) {
            Material.valueOf(name.toUpperCase(Locale.ROOT));
            text = "minecraft:" + name.toLowerCase(Locale.ROOT) + (bracket < 0 ? "" : text.substring(bracket));
        }
        Block block = getBlockAt(x, y, z);
        block.setBlockData(server.createBlockData(text));
        return block;
    }

    /** The block's type and data, e.g. {@code OAK_DOOR minecraft:oak_door[facing=north,…]}. */
    public String describe(int x, int y, int z) {
        PlainData data = getData(x, y, z);
        return data.getMaterial() + " " + data.getAsString();
    }

    // --- entities

    void addEntity(StubEntity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    void removeEntity(StubEntity entity) {
        entities.remove(entity.getUniqueId());
    }

    // --- World

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    public WorldType getWorldType() {
        return type;
    }

    @Override
    public File getWorldFolder() {
        return folder;
    }

    @Override
    public StubBlock getBlockAt(int x, int y, int z) {
        return new StubBlock(this, x, y, z);
    }

    @Override
    public StubBlock getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return new StubChunk(this, x, z);
    }

    @Override
    public Chunk getChunkAt(Location location) {
        return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    /**
     * Every chunk reports as loaded in this stub, so no caller ever takes the unloaded path. A
     * Bukkit server instead reports whether the chunk at these chunk coordinates is currently
     * loaded.
     */
    @Override
    public boolean isChunkLoaded(int x, int z) {
        return true;
    }

    @Override
    public Location getSpawnLocation() {
        return spawn.clone();
    }

    @Override
    public boolean setSpawnLocation(Location location) {
        if (location.getWorld() != null && location.getWorld() != this) {
            return false;
        }
        spawn = location.clone();
        spawn.setWorld(this);
        return true;
    }

    /** The entities, players included (as in Bukkit). */
    @Override
    public List<Entity> getEntities() {
        List<Entity> result = new ArrayList<>(entities.values());
        result.addAll(getPlayers());
        return result;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> result = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                result.add(player);
            }
        }
        return result;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        if (!type.isSpawnable()) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        }
        Location at = location.clone();
        at.setWorld(this);
        StubEntity entity = type.isAlive() ? new StubLivingEntity(type, at) : new StubEntity(type, at);
        addEntity(entity);
        return entity;
    }

    /**
     * Unlike Bukkit, which plays the sound at that location for nearby players, this stub drops
     * the call, so sounds leave no trace to check.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // nobody listens
    }

    @Override
    public String toString() {
        return "StubWorld{name=" + name + "}";
    }
}
