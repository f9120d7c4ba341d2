// Stub server (stand-in for a Minecraft server behind the Bukkit API): the server, and the test-facing entry point.
package stub.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.Door;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockCanBuildEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The in-memory server. {@link #start()} makes a new one (world {@code world}: stone floor at y=63,
 * spawn 0.5 64 0.5) and sets it as Bukkit's server. Exceptions of plug-in code (handlers, commands,
 * tasks, onEnable) are thrown on to the caller.
 */
public class StubServer implements Server {

    public static final String MAIN_WORLD = "world";

    private static StubServer current;

    private final Logger logger = Logger.getLogger("StubServer");
    private final File worldContainer;
    private final boolean keepWorlds;
    private final Map<String, StubWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, StubPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, StubOfflinePlayer> known = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<Plugin, LoadedPlugin> loaded = new LinkedHashMap<>();
    private final StubPluginManager pluginManager = new StubPluginManager();
    private final StubScheduler scheduler = new StubScheduler();
    BiConsumer<StubPlayer, String> messageSink;

    private StubServer(File worldContainer, boolean keepWorlds) {
        this.worldContainer = worldContainer;
        this.keepWorlds = keepWorlds;
    }

    /** A new server with the world {@code world}, replacing the previous one (whose world folders are deleted). */
    public static StubServer start() {
        try {
            return start(Files.createTempDirectory("stub-worlds").toFile(), false);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * As {@link #start()}, with the world folders in that container; when kept, they stay after the
     * server, so a world keeps its id (uid.dat) at the next start on the same container.
     */
    public static synchronized StubServer start(File worldContainer, boolean keepWorlds) {
        if (current != null) {
            current.deleteWorldFolders();
        } else {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> current.deleteWorldFolders()));
        }
        current = new StubServer(worldContainer, keepWorlds);
        Bukkit.setServer(current);
        current.createWorld(new WorldCreator(MAIN_WORLD));
        return current;
    }

    void deleteWorldFolders() {
        if (!keepWorlds) {
            deleteTree(worldContainer);
        }
    }

    static void deleteTree(File root) {
        try (Stream<Path> paths = Files.walk(root.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            // left for the system's temp cleaning
        }
    }

    void messageSent(StubPlayer player, String message) {
        if (messageSink != null) {
            messageSink.accept(player, message);
        }
    }

    // --- players

    /** A player joins at the main world's spawn (or where they left), with that op flag; fires PlayerJoinEvent. */
    public StubPlayer join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (online.containsKey(uuid)) {
            quit(online.get(uuid));
        }
        StubOfflinePlayer record = known.computeIfAbsent(uuid, id -> new StubOfflinePlayer(this, id, name));
        record.name = name;
        record.op = op;
        Location at = record.lastLocation != null && worlds.containsValue(record.lastLocation.getWorld())
                ? record.lastLocation : getWorlds().get(0).getSpawnLocation();
        StubPlayer player = new StubPlayer(this, record, at);
        online.put(uuid, player);
        // Only PlayerJoinEvent fires; a server fires AsyncPlayerPreLoginEvent and PlayerLoginEvent
        // before it.
        callEvent(new PlayerJoinEvent(player, "\u00A7e" + name + " joined the game"));
        return player;
    }

    public StubPlayer join(String name) {
        return join(name, false);
    }

    /** The player leaves; the server remembers where (no event). */
    public void quit(Player player) {
        StubPlayer p = (StubPlayer) player;
        online.remove(p.getUniqueId());
        known.get(p.getUniqueId()).lastLocation = p.getLocation();
        p.online = false;
    }

    /** The online player of that name (or null). */
    public StubPlayer getPlayer(String name) {
        return (StubPlayer) getPlayerExact(name);
    }

    // --- plug-ins

    /**
     * Loads the plug-in whose plugin.yml is on the class path: creates its main class, registers its
     * commands, calls onLoad and onEnable.
     */
    public JavaPlugin loadPlugin(File dataFolder) {
        URL url = getClass().getClassLoader().getResource("plugin.yml");
        if (url == null) {
            throw new IllegalStateException("No plugin.yml on the class path");
        }
        PluginDescriptionFile description;
        try (InputStream in = url.openStream()) {
            description = new PluginDescriptionFile(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | InvalidDescriptionException e) {
            throw new IllegalStateException("Cannot read " + url, e);
        }
        LoadedPlugin state = new LoadedPlugin(description, dataFolder, this);
        JavaPlugin plugin;
        try {
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, getClass().getClassLoader())
                    .asSubclass(JavaPlugin.class);
            state.offer();
            plugin = main.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + description.getMain(), e);
        } finally {
            LoadedPlugin.clear();
        }
        loaded.put(plugin, state);
        pluginManager.addPlugin(plugin);
        registerCommands(plugin, description);
        plugin.onLoad();
        state.setEnabled(true);
        getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
        try {
            // No PluginEnableEvent fires here; a server fires it once onEnable returns.
            plugin.onEnable();
        } catch (RuntimeException | Error e) {
            state.setEnabled(false);
            throw e;
        }
        return plugin;
    }

    /** loadPlugin with a new temporary data folder. */
    public JavaPlugin loadPlugin() {
        try {
            return loadPlugin(Files.createTempDirectory("stub-plugin").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void registerCommands(Plugin plugin, PluginDescriptionFile description) {
        try {
            Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            constructor.setAccessible(true);
            for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
                PluginCommand command = constructor.newInstance(entry.getKey(), plugin);
                Map<String, Object> props = entry.getValue();
                command.setDescription(props.get("description") == null ? "" : props.get("description").toString());
                command.setUsage(props.get("usage") == null ? "" : props.get("usage").toString());
                Object aliases = props.get("aliases");
                List<String> names = new ArrayList<>();
                if (aliases instanceof List) {
                    ((List<?>) aliases).forEach(a -> names.add(a.toString()));
                } else if (aliases != null) {
                    names.add(aliases.toString());
                }
                command.setAliases(names);
                String prefix = description.getName().toLowerCase(Locale.ROOT) + ":";
                List<String> labels = new ArrayList<>(List.of(entry.getKey()));
                labels.addAll(names);
                for (String label : labels) {
                    // A later plug-in's label or alias overwrites an earlier entry here; a
                    // server's command map keeps the command it already has rather than let an
                    // alias replace it.
                    commands.put(label.toLowerCase(Locale.ROOT), command);
                    commands.put(prefix + label.toLowerCase(Locale.ROOT), command);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Disables the loaded plug-ins, last loaded first: onDisable, then their tasks and listeners go. */
    public void disablePlugins() {
        List<Plugin> plugins = new ArrayList<>(pluginManager.plugins());
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            LoadedPlugin state = loaded.get(plugin);
            if (state != null && state.isEnabled()) {
                state.setEnabled(false);
                // No PluginDisableEvent fires here, unlike a server. An exception from onDisable
                // is thrown on, so the plug-ins after it stay enabled; a server logs it and goes
                // on.
                plugin.onDisable();
            }
            scheduler.cancelTasks(plugin);
            pluginManager.unregister(plugin);
        }
    }

    // --- commands, events, ticks

    /**
     * Runs a command line (with or without the leading slash) as the player; the executor's result,
     * false for an unknown command (the player is told, as on a server).
     */
    public boolean command(Player player, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The completions for a partly typed command line: {@code "share sel"}, or {@code "share "} for the first argument. */
    public List<String> tabComplete(Player player, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || parts.length < 2) {
            return new ArrayList<>();
        }
        return command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Hands the event to the listeners and returns it. */
    public <T extends Event> T callEvent(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    /** One tick: runs the scheduled tasks that are due. */
    public void tick() {
        scheduler.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public long getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    // --- what players do, with the events a server fires

    /** BlockBreakEvent; unless cancelled the block becomes air. True when broken. */
    public boolean breakBlock(Player player, int x, int y, int z) {
        Block block = player.getWorld().getBlockAt(x, y, z);
        if (callEvent(new BlockBreakEvent(block, player)).isCancelled()) {
            return false;
        }
        // No drops and no BlockDropItemEvent here, unlike a server.
        block.setType(Material.AIR);
        return true;
    }

    /**
     * BlockCanBuildEvent (not buildable: nothing happens), then the block is set (a door with its upper
     * half, facing as the player faces; chests and switches face the player) and BlockPlaceEvent fires;
     * cancelled or without canBuild the placement is undone. True when placed.
     */
    public boolean placeBlock(Player player, int x, int y, int z, Material material) {
        Block block = player.getWorld().getBlockAt(x, y, z);
        BlockData data = material.createBlockData();
        if (data instanceof Directional) {
            BlockFace facing = horizontalFacing(player.getLocation().getYaw());
            ((Directional) data).setFacing(data instanceof Door ? facing : facing.getOppositeFace());
        }
        if (!callEvent(new BlockCanBuildEvent(block, player, data, true)).isBuildable()) {
            return false;
        }
        List<BlockState> replaced = new ArrayList<>(List.of(block.getState()));
        block.setBlockData(data);
        if (data instanceof Bisected) {
            Block upper = block.getRelative(BlockFace.UP);
            replaced.add(upper.getState());
            Bisected top = (Bisected) data.clone();
            top.setHalf(Bisected.Half.TOP);
            upper.setBlockData(top);
        }
        BlockPlaceEvent event = callEvent(new BlockPlaceEvent(block, replaced.get(0), block.getRelative(BlockFace.DOWN),
                new ItemStack(material), player, true, EquipmentSlot.HAND));
        if (event.isCancelled() || !event.canBuild()) {
            replaced.forEach(state -> state.update(true));
            return false;
        }
        return true;
    }

    /**
     * A right click on the block: PlayerInteractEvent RIGHT_CLICK_BLOCK; unless cancelled a wooden door
     * opens or closes (both halves), a lever toggles, a chest opens its inventory. True unless cancelled.
     */
    public boolean click(Player player, int x, int y, int z) {
        Block block = player.getWorld().getBlockAt(x, y, z);
        if (callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, block, BlockFace.UP)).isCancelled()) {
            return false;
        }
        BlockData data = block.getBlockData();
        if (data instanceof Door && block.getType() != Material.IRON_DOOR) {
            boolean open = !((Door) data).isOpen();
            Block lower = ((Door) data).getHalf() == Bisected.Half.TOP ? block.getRelative(BlockFace.DOWN) : block;
            for (Block half : List.of(lower, lower.getRelative(BlockFace.UP))) {
                if (half.getBlockData() instanceof Door) {
                    Openable door = (Openable) half.getBlockData();
                    door.setOpen(open);
                    half.setBlockData(door);
                }
            }
        } else if (block.getType() == Material.LEVER) {
            Powerable lever = (Powerable) data;
            lever.setPowered(!lever.isPowered());
            block.setBlockData(lever);
        } else if (block.getType() == Material.CHEST) {
            player.openInventory(((org.bukkit.block.Chest) block.getState()).getInventory());
        }
        return true;
    }

    /** BlockIgniteEvent FLINT_AND_STEEL by the player; unless cancelled an air block becomes fire. True unless cancelled. */
    public boolean ignite(Player player, int x, int y, int z) {
        Block block = player.getWorld().getBlockAt(x, y, z);
        if (callEvent(new BlockIgniteEvent(block, BlockIgniteEvent.IgniteCause.FLINT_AND_STEEL, player)).isCancelled()) {
            return false;
        }
        if (block.getType() == Material.AIR) {
            block.setType(Material.FIRE);
        }
        return true;
    }

    /**
     * PlayerBucketEmptyEvent for the bucket (e.g. WATER_BUCKET) poured into the block, clicked on the
     * block below; unless cancelled the block becomes water or lava. True unless cancelled.
     */
    public boolean bucket(Player player, int x, int y, int z, Material bucket) {
        Block block = player.getWorld().getBlockAt(x, y, z);
        PlayerBucketEmptyEvent event = callEvent(new PlayerBucketEmptyEvent(player, block,
                block.getRelative(BlockFace.DOWN), BlockFace.UP, bucket, new ItemStack(bucket)));
        if (event.isCancelled()) {
            return false;
        }
        if (bucket == Material.WATER_BUCKET) {
            block.setType(Material.WATER);
        } else if (bucket == Material.LAVA_BUCKET) {
            block.setType(Material.LAVA);
        }
        return true;
    }

    /**
     * A primed TNT explodes there: EntityExplodeEvent with the non-air blocks within 2 blocks; unless
     * cancelled, the blocks left in blockList() become air. Returns the event.
     */
    public EntityExplodeEvent explode(World world, double x, double y, double z) {
        Location center = new Location(world, x, y, z);
        List<Block> blocks = new ArrayList<>();
        for (int bx = (int) Math.floor(x) - 2; bx <= (int) Math.floor(x) + 2; bx++) {
            for (int by = (int) Math.floor(y) - 2; by <= (int) Math.floor(y) + 2; by++) {
                for (int bz = (int) Math.floor(z) - 2; bz <= (int) Math.floor(z) + 2; bz++) {
                    double dx = bx + 0.5 - x;
                    double dy = by + 0.5 - y;
                    double dz = bz + 0.5 - z;
                    Block block = world.getBlockAt(bx, by, bz);
                    // A fixed sphere of radius 2.5 around block centres; a server's TNT (power 4)
                    // casts rays, reaches farther and spares blast-resistant blocks.
                    if (dx * dx + dy * dy + dz * dz <= 2.5 * 2.5 && block.getType() != Material.AIR) {
                        blocks.add(block);
                    }
                }
            }
        }
        StubEntity tnt = new StubEntity(EntityType.PRIMED_TNT, center);
        EntityExplodeEvent event = callEvent(new EntityExplodeEvent(tnt, center, blocks, 0.25f));
        if (!event.isCancelled()) {
            for (Block block : event.blockList()) {
                block.setType(Material.AIR);
            }
        }
        return event;
    }

    /** ChunkLoadEvent for the chunk (chunk coordinates: block coordinate / 16). */
    public ChunkLoadEvent loadChunk(World world, int chunkX, int chunkZ) {
        return callEvent(new ChunkLoadEvent(world.getChunkAt(chunkX, chunkZ), false));
    }

    private static BlockFace horizontalFacing(float yaw) {
        int quarter = Math.floorMod(Math.round(yaw / 90f), 4);
        return new BlockFace[] {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST}[quarter];
    }

    // --- Server

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** A copy, as in Bukkit: changing it changes nothing. */
    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public StubWorld getWorld(String name) {
        // Case-sensitive here; a server looks worlds up by lower-cased name, so "World" finds
        // "world".
        return worlds.get(name);
    }

    @Override
    public StubWorld getWorld(UUID uid) {
        for (StubWorld world : worlds.values()) {
            if (world.getUID().equals(uid)) {
                return world;
            }
        }
        return null;
    }

    /** The loaded world of that name, else a new flat one (its id is kept in its folder, as on a server). */
    @Override
    public StubWorld createWorld(WorldCreator creator) {
        StubWorld world = worlds.get(creator.name());
        if (world == null) {
            world = new StubWorld(this, creator.name(), creator.environment(), creator.type(),
                    new File(worldContainer, creator.name()));
            // No WorldInitEvent or WorldLoadEvent fires here, unlike a server.
            worlds.put(creator.name(), world);
        }
        return world;
    }

    /** Refused (false) for the main world and for a world with players in it. */
    @Override
    public boolean unloadWorld(World world, boolean save) {
        if (world == null || worlds.get(world.getName()) != world || getWorlds().get(0) == world
                || !world.getPlayers().isEmpty()) {
            return false;
        }
        // save is ignored and no WorldUnloadEvent fires; a server saves the world when asked and
        // lets that event cancel the unload.
        worlds.remove(world.getName());
        return true;
    }

    @Override
    public File getWorldContainer() {
        return worldContainer;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StubInventory(size, title, () -> owner, null);
    }

    @Override
    public BlockData createBlockData(String data) {
        return PlainData.parse(data);
    }

    @Override
    public BlockData createBlockData(Material material) {
        return PlainData.create(material);
    }

    @Override
    public Collection<StubPlayer> getOnlinePlayers() {
        // A snapshot; a server returns an unmodifiable live view that follows joins and quits.
        return Collections.unmodifiableList(new ArrayList<>(online.values()));
    }

    @Override
    public StubPlayer getPlayer(UUID id) {
        return online.get(id);
    }

    @Override
    public Player getPlayerExact(String name) {
        for (StubPlayer player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** The online player, else what the server remembers, else a player of that id who never joined (no name). */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        if (online.containsKey(id)) {
            return online.get(id);
        }
        return known.containsKey(id) ? known.get(id) : new StubOfflinePlayer(this, id, null);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return known.values().stream().map(r -> getOfflinePlayer(r.getUniqueId())).toArray(OfflinePlayer[]::new);
    }

    @Override
    public StubPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StubScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** As on a server: true when the command exists (whatever its executor answers). */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        Command command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}
