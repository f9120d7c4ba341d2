// Stub server (stand-in for a Minecraft server behind the Bukkit API): what the server hands a JavaPlugin it creates.
package stub.bukkit;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** The description, data folder and enabled flag of one loaded plug-in; JavaPlugin's constructor takes it. */
public final class LoadedPlugin {

    private static final ThreadLocal<LoadedPlugin> PENDING = new ThreadLocal<>();

    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Server server;
    private boolean enabled;

    LoadedPlugin(PluginDescriptionFile description, File dataFolder, Server server) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.server = server;
    }

    void offer() {
        PENDING.set(this);
    }

    static void clear() {
        PENDING.remove();
    }

    /** Called by JavaPlugin's constructor; fails unless the stub server is creating that plug-in. */
    public static LoadedPlugin take(Class<?> pluginClass) {
        LoadedPlugin pending = PENDING.get();
        PENDING.remove();
        if (pending == null) {
            throw new IllegalStateException(pluginClass.getName() + " can only be created by StubServer.loadPlugin");
        }
        return pending;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Server getServer() {
        return server;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
