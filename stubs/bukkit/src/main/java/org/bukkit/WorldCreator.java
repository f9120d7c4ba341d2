// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit;

public class WorldCreator {

    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private WorldType type = WorldType.NORMAL;

    public WorldCreator(String name) {
        if (name == null) {
            throw new IllegalArgumentException("World name cannot be null");
        }
        this.name = name;
    }

    public String name() {
        return name;
    }

    public WorldCreator environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }

    public World.Environment environment() {
        return environment;
    }

    public WorldCreator type(WorldType type) {
        this.type = type;
        return this;
    }

    public WorldType type() {
        return type;
    }

    public World createWorld() {
        return Bukkit.createWorld(this);
    }
}
