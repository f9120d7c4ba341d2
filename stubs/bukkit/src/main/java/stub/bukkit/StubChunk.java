// Stub server (stand-in for a Minecraft server behind the Bukkit API): a chunk, a 16 x 16 column of a world.
package stub.bukkit;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public class StubChunk implements Chunk {

    private final StubWorld world;
    private final int x;
    private final int z;

    StubChunk(StubWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    /** The entities (players included) standing in this chunk. */
    @Override
    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StubChunk && ((StubChunk) obj).world == world && ((StubChunk) obj).x == x
                && ((StubChunk) obj).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, z);
    }

    @Override
    public String toString() {
        return "StubChunk{" + world.getName() + "," + x + "," + z + "}";
    }
}
