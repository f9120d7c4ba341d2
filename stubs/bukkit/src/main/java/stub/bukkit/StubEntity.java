// Stub server (stand-in for a Minecraft server behind the Bukkit API): an entity in a world.
package stub.bukkit;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class StubEntity implements Entity {

    private final UUID uuid;
    private final EntityType type;
    private final Set<String> tags = new LinkedHashSet<>();
    private Location location;
    private boolean dead;

    StubEntity(EntityType type, Location location) {
        this(UUID.randomUUID(), type, location);
    }

    StubEntity(UUID uuid, EntityType type, Location location) {
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public boolean teleport(Location target) {
        if (dead) {
            return false;
        }
        Location to = target.clone();
        if (to.getWorld() == null) {
            to.setWorld(location.getWorld());
        }
        if (to.getWorld() != location.getWorld() && !(this instanceof StubPlayer)) {
            ((StubWorld) location.getWorld()).removeEntity(this);
            ((StubWorld) to.getWorld()).addEntity(this);
        }
        location = to;
        return true;
    }

    @Override
    public void remove() {
        dead = true;
        ((StubWorld) location.getWorld()).removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        // Only removal makes this false in this stub. Bukkit also reports false for an entity that
        // has despawned in another way or was never added to a world.
        return !dead;
    }

    @Override
    public boolean addScoreboardTag(String tag) {
        // This stub sets no cap on the number of tags. Minecraft refuses a new tag once an entity
        // already has 1024, and returns false.
        return tags.add(tag);
    }

    @Override
    public boolean removeScoreboardTag(String tag) {
        return tags.remove(tag);
    }

    /** The live set of tags. */
    @Override
    public Set<String> getScoreboardTags() {
        return tags;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + type + "," + uuid + "," + location + "}";
    }
}
