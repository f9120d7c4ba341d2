// Stub server (stand-in for a Minecraft server behind the Bukkit API): what the server remembers of a player.
package stub.bukkit;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player's id, name, op flag, bed spawn and last location; kept while they are offline. */
public class StubOfflinePlayer implements OfflinePlayer {

    private final StubServer server;
    private final UUID uuid;
    String name;
    boolean op;
    Location bedSpawn;
    Location lastLocation;

    StubOfflinePlayer(StubServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    /** Null for a player who never joined. */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Location getBedSpawnLocation() {
        return bedSpawn == null ? null : bedSpawn.clone();
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public String toString() {
        return "StubOfflinePlayer{" + name + "," + uuid + "}";
    }
}
