// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** The materials the plug-in names, plus the handful a world and a player's commands need. */
public enum Material {
    AIR(Kind.EMPTY),
    STONE(Kind.SOLID),
    DIRT(Kind.SOLID),
    GRASS_BLOCK(Kind.SOLID),
    COBBLESTONE(Kind.SOLID),
    BEDROCK(Kind.SOLID),
    SAND(Kind.SOLID),
    GRAVEL(Kind.SOLID),
    OAK_LOG(Kind.SOLID),
    OAK_PLANKS(Kind.SOLID),
    GLASS(Kind.SOLID),
    WHITE_STAINED_GLASS(Kind.SOLID),
    ORANGE_STAINED_GLASS(Kind.SOLID),
    MAGENTA_STAINED_GLASS(Kind.SOLID),
    LIGHT_BLUE_STAINED_GLASS(Kind.SOLID),
    YELLOW_STAINED_GLASS(Kind.SOLID),
    LIME_STAINED_GLASS(Kind.SOLID),
    PINK_STAINED_GLASS(Kind.SOLID),
    GRAY_STAINED_GLASS(Kind.SOLID),
    LIGHT_GRAY_STAINED_GLASS(Kind.SOLID),
    CYAN_STAINED_GLASS(Kind.SOLID),
    PURPLE_STAINED_GLASS(Kind.SOLID),
    BLUE_STAINED_GLASS(Kind.SOLID),
    BROWN_STAINED_GLASS(Kind.SOLID),
    GREEN_STAINED_GLASS(Kind.SOLID),
    RED_STAINED_GLASS(Kind.SOLID),
    BLACK_STAINED_GLASS(Kind.SOLID),
    TNT(Kind.SOLID),
    WATER(Kind.PASSABLE),
    LAVA(Kind.PASSABLE),
    SEAGRASS(Kind.PASSABLE),
    TALL_SEAGRASS(Kind.PASSABLE),
    KELP(Kind.PASSABLE),
    KELP_PLANT(Kind.PASSABLE),
    FIRE(Kind.PASSABLE),
    TORCH(Kind.PASSABLE),
    OAK_DOOR(Kind.SOLID),
    IRON_DOOR(Kind.SOLID),
    CHEST(Kind.SOLID),
    LEVER(Kind.PASSABLE),
    STONE_BUTTON(Kind.PASSABLE),
    OAK_BUTTON(Kind.PASSABLE),
    BUCKET(Kind.ITEM),
    WATER_BUCKET(Kind.ITEM),
    LAVA_BUCKET(Kind.ITEM),
    FLINT_AND_STEEL(Kind.ITEM),
    DIAMOND(Kind.ITEM),
    GOLD_INGOT(Kind.ITEM),
    BREAD(Kind.ITEM);

    private enum Kind { EMPTY, SOLID, PASSABLE, ITEM }

    private final Kind kind;

    Material(Kind kind) {
        this.kind = kind;
    }

    public boolean isBlock() {
        return kind != Kind.ITEM;
    }

    public boolean isSolid() {
        return kind == Kind.SOLID;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public BlockData createBlockData() {
        return Bukkit.createBlockData(this);
    }

    /** The material of exactly that name, or null when there is none (valueOf throws instead). */
    public static Material getMaterial(String name) {
        if (name == null) {
            return null;
        }
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
