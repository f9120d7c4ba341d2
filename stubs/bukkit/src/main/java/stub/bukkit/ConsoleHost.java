// Stub server (stand-in for a Minecraft server behind the Bukkit API): the console host that runs a script against the plug-in.
package stub.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * {@code java -cp bukkit-stub.jar:mineshare.jar stub.bukkit.ConsoleHost [dataFolder]}: starts the stub
 * server with {@code world}, loads the plug-in of the plugin.yml on the class path, runs the script on
 * standard input and prints what each player is told as {@code [name] text} (colour codes stripped);
 * the host's own output starts with {@code > }. At the end of input the plug-in is disabled.
 * The data folder defaults to a new temporary one, deleted at the end; a given one keeps the worlds'
 * folders in {@code worlds/}, so each world keeps its id from one start to the next.
 */
public final class ConsoleHost {

    private final StubServer server;

    private ConsoleHost(StubServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s %3$s] %5$s%6$s%n");
        if (ConsoleHost.class.getClassLoader().getResource("plugin.yml") == null) {
            System.out.println("No plug-in found: there is no plugin.yml on the class path.");
            System.exit(1);
        }
        boolean temporary = args.length == 0;
        File dataFolder = temporary ? Files.createTempDirectory("stub-plugin").toFile() : new File(args[0]);
        StubServer server = temporary ? StubServer.start() : StubServer.start(new File(dataFolder, "worlds"), true);
        server.messageSink = (player, message) -> {
            for (String line : message.split("\n", -1)) {
                System.out.println("[" + player.getName() + "] " + ChatColor.stripColor(line));
            }
        };
        ConsoleHost host = new ConsoleHost(server);
        try {
            server.loadPlugin(dataFolder);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            int number = 0;
            for (String line; (line = in.readLine()) != null;) {
                number++;
                String text = line.replace("\r", "").stripLeading();
                if (text.isBlank() || text.startsWith("#")) {
                    continue;
                }
                try {
                    host.run(text);
                } catch (RuntimeException e) {
                    Throwable cause = e.getCause() != null && e.getMessage() != null && e.getMessage().startsWith("Unhandled") ? e.getCause() : e;
                    System.out.println("> error (line " + number + "): " + cause);
                }
            }
            server.disablePlugins();
        } finally {
            System.out.flush();
            server.deleteWorldFolders();
            if (temporary) {
                StubServer.deleteTree(dataFolder);
            }
        }
    }

    private void run(String line) {
        String[] w = line.trim().split("\\s+");
        StubWorld world = server.getWorld(StubServer.MAIN_WORLD);
        switch (w[0]) {
            case "join":
                server.join(w[1], w.length > 2 && w[2].equals("op"));
                return;
            case "explode":
                int destroyed = server.explode(world, d(w[1]), d(w[2]), d(w[3])).blockList().size();
                say("explode " + w[1] + " " + w[2] + " " + w[3] + ": " + destroyed + " blocks destroyed");
                return;
            case "chunk":
                server.loadChunk(world, i(w[1]), i(w[2]));
                return;
            case "set":
                world.setBlock(i(w[1]), i(w[2]), i(w[3]), w[4]);
                return;
            case "block":
                say("block " + w[1] + " " + w[2] + " " + w[3] + ": " + world.describe(i(w[1]), i(w[2]), i(w[3])));
                return;
            case "entities":
                entities();
                return;
            case "tick":
                server.tick(w.length > 1 ? i(w[1]) : 1);
                return;
            default:
                playerLine(line.substring(line.indexOf(w[0]) + w[0].length()), w);
        }
    }

    private void playerLine(String rest, String[] w) {
        StubPlayer player = server.getPlayer(w[0]);
        if (player == null) {
            throw new IllegalArgumentException("no player " + w[0] + " online");
        }
        if (w.length < 2) {
            throw new IllegalArgumentException("what should " + w[0] + " do?");
        }
        if (w[1].startsWith("/")) {
            server.command(player, rest.trim());
            return;
        }
        switch (w[1]) {
            case "tab":
                String typed = rest.stripLeading().substring("tab".length()).stripLeading();
                List<String> completions = server.tabComplete(player, typed);
                say("tab " + typed + ": " + String.join(", ", completions));
                return;
            case "look":
                player.lookAt(i(w[2]), i(w[3]), i(w[4]));
                return;
            case "tp":
                Location to = new Location(player.getWorld(), d(w[2]), d(w[3]), d(w[4]),
                        w.length > 5 ? (float) d(w[5]) : player.getLocation().getYaw(), player.getLocation().getPitch());
                player.teleport(to);
                return;
            case "break":
                outcome(w, server.breakBlock(player, i(w[2]), i(w[3]), i(w[4])));
                return;
            case "place":
                Material material = w.length > 5 ? Material.valueOf(w[5].toUpperCase(Locale.ROOT)) : Material.STONE;
                outcome(w, server.placeBlock(player, i(w[2]), i(w[3]), i(w[4]), material));
                return;
            case "click":
                outcome(w, server.click(player, i(w[2]), i(w[3]), i(w[4])));
                return;
            case "ignite":
                outcome(w, server.ignite(player, i(w[2]), i(w[3]), i(w[4])));
                return;
            case "bucket":
                outcome(w, server.bucket(player, i(w[2]), i(w[3]), i(w[4]), Material.valueOf(w[5].toUpperCase(Locale.ROOT))));
                return;
            default:
                throw new IllegalArgumentException("unknown line");
        }
    }

    private void entities() {
        int count = 0;
        for (var world : server.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Player) {
                    continue;
                }
                Location l = entity.getLocation();
                say("entity " + entity.getType() + " " + world.getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ()
                        + (entity.getScoreboardTags().isEmpty() ? "" : " " + entity.getScoreboardTags()));
                count++;
            }
        }
        if (count == 0) {
            say("entities: none");
        }
    }

    private static void outcome(String[] w, boolean done) {
        say(w[0] + " " + w[1] + " " + w[2] + " " + w[3] + " " + w[4] + ": " + (done ? "done" : "denied"));
    }

    private static void say(String text) {
        System.out.println("> " + text);
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}
