// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.potion;

/** CONFUSION was renamed NAUSEA in API 1.20.5. */
public abstract class PotionEffectType {

    public static final PotionEffectType CONFUSION = named("CONFUSION");

    protected PotionEffectType() {
    }

    public abstract String getName();

    private static PotionEffectType named(String name) {
        return new PotionEffectType() {
            @Override
            public String getName() {
                return name;
            }
        };
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + getName() + "]";
    }
}
