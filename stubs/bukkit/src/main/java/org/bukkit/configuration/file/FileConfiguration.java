// Stand-in for the Bukkit API (org.bukkit, API 1.20.4): only the members the plug-in uses.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;

/** A tree of values read from a file; a value missing here comes from the defaults. */
public abstract class FileConfiguration implements Configuration {

    /**
     * Nested sections are kept as plain Maps, so get on a section path returns a Map where Bukkit
     * returns a ConfigurationSection.
     */
    protected final Map<String, Object> root = new LinkedHashMap<>();
    private Configuration defaults;

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.toString());
        }
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    /**
     * Unlike Bukkit, which reads line by line, joins the lines with \n and closes the reader, this
     * stub copies the characters unchanged and leaves the reader open.
     */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) > 0;) {
            text.append(buffer, 0, n);
        }
        loadFromString(text.toString());
    }

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }

    private Object getOwn(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private Object getDefault(String path) {
        return defaults == null ? null : defaults.get(path);
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        Object value = getOwn(path);
        return value == null ? def : value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    @Override
    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number ? ((Number) getDefault(path)).intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, getDefault(path) instanceof Number ? ((Number) getDefault(path)).longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, getDefault(path) instanceof Number ? ((Number) getDefault(path)).doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean && (Boolean) getDefault(path));
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List) {
            for (Object item : (List<?>) get(path)) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }
}
