// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.configuration;

import java.util.List;

/** Real Bukkit: Configuration extends ConfigurationSection (flattened). Paths are dotted: `rostore.url`. */
public interface Configuration {

    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);

    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
