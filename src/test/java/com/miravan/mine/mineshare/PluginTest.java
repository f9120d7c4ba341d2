package com.miravan.mine.mineshare;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import stub.bukkit.StubPlayer;
import stub.bukkit.StubServer;
import stub.bukkit.StubWorld;
import stub.rostore.RoStoreServer;

/**
 * Starts the RoStore stand-in and the Bukkit stand-in, and enables the plug-in the way the server
 * does (plugin.yml, main class, onEnable), with its config pointing at the store.
 */
abstract class PluginTest {
    /**
     * Static, so the counter carries across the tests of one run and no name is ever reused.
     */
    private static int players;

    protected RoStoreServer store;
    protected StubServer server;
    protected StubWorld world;
    protected JavaPlugin plugin;

    @BeforeEach
    void startServer(@TempDir Path dataFolder) throws IOException {
        // Started with the same test-key that config.yml gives the plug-in; the url is read back
        // from the store instead of being fixed.
        store = RoStoreServer.start(0, "test-key");
        Files.writeString(dataFolder.resolve("config.yml"),
                "rostore:\n  url: " + store.getUrl() + "\n  api-key: test-key\n");
        server = StubServer.start();
        world = server.getWorld(StubServer.MAIN_WORLD);
        // config.yml is written before the plug-in loads, so onEnable finds the store's url and
        // api-key.
        plugin = server.loadPlugin(dataFolder.toFile());
    }

    @AfterEach
    void stopServer() {
        // Plug-ins are disabled before the store stops, so their shutdown can still reach it.
        server.disablePlugins();
        store.stop();
    }

    /** Each test gets players of its own, since player ids follow from names. */
    protected StubPlayer join(String name, boolean op) {
        // E.g. asking for alice as the third join of the run gives alice3.
        return server.join(name + (++players), op);
    }

    protected StubPlayer join(String name) {
        return join(name, false);
    }

    protected boolean share(StubPlayer player, String arguments) {
        return server.command(player, "share " + arguments);
    }

    protected static String said(StubPlayer player) {
        return String.join("\n", player.getMessages());
    }

    protected String type(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType().name();
    }
}
