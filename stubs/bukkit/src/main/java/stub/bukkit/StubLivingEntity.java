// Stub server (stand-in for a Minecraft server behind the Bukkit API): a mob or player with health and sight.
package stub.bukkit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;

public class StubLivingEntity extends StubEntity implements LivingEntity {

    /**
     * Fixed at 20 in this stub; on a server the maximum health comes from the entity's max-health
     * attribute and differs by mob type.
     */
    public static final double MAX_HEALTH = 20;
    public static final double EYE_HEIGHT = 1.62;

    private final List<PotionEffect> effects = new ArrayList<>();
    private double health = MAX_HEALTH;

    StubLivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    StubLivingEntity(UUID uuid, EntityType type, Location location) {
        super(uuid, type, location);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > MAX_HEALTH) {
            throw new IllegalArgumentException("Health must be between 0 and " + MAX_HEALTH + "(" + health + ")");
        }
        this.health = health;
    }

    @Override
    public void damage(double amount) {
        // Only lowers health, floored at 0; no damage event fires and armour is not applied,
        // unlike on a server.
        health = Math.max(0, health - amount);
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, EYE_HEIGHT, 0);
    }

    /** Walks the line of sight from the eye in small steps (yaw 0 looks south, +z; pitch 90 looks down). */
    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Set<Material> through = transparent == null ? EnumSet.of(Material.AIR) : transparent;
        Location eye = getEyeLocation();
        double yaw = Math.toRadians(eye.getYaw());
        double pitch = Math.toRadians(eye.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        int range = Math.min(Math.max(maxDistance, 1), 120);
        Block last = eye.getBlock();
        for (double d = 0; d <= range; d += 0.05) {
            Block block = eye.getWorld().getBlockAt((int) Math.floor(eye.getX() + dx * d),
                    (int) Math.floor(eye.getY() + dy * d), (int) Math.floor(eye.getZ() + dz * d));
            if (!through.contains(block.getType())) {
                return block;
            }
            last = block;
        }
        return last;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.removeIf(e -> e.getType() == effect.getType());
        effects.add(effect);
        return true;
    }

    /** The effects added (they do not wear off). */
    public List<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects);
    }
}
