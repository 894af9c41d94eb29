// Stand-in for the Bukkit API (written from the plug-in's calls): a section of a configuration with Bukkit's rules: dotted paths,
// values falling back to the root's defaults, getX(path[, def]) coercion, getKeys counting default keys
// only when copyDefaults is on, set(path, null) removing.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bukkit declares ConfigurationSection as an interface implemented by MemorySection; this stub
 * folds both into one class.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path, name;

    /** The root itself (a Configuration). */
    protected ConfigurationSection() {
        // A subclass that is not a Configuration fails here with ClassCastException, where Bukkit
        // throws IllegalStateException.
        root = (Configuration) this;
        parent = null;
        path = name = "";
    }

    protected ConfigurationSection(ConfigurationSection parent, String name) {
        this.parent = parent;
        this.root = parent.getRoot();
        this.name = name;
        this.path = createPath(parent, name);
    }

    public static String createPath(ConfigurationSection section, String key) {
        String p = section.getCurrentPath();
        return p.isEmpty() ? key : key.isEmpty() ? p : p + "." + key;
    }

    public String getCurrentPath() { return path; }
    public String getName() { return name; }
    public Configuration getRoot() { return root; }
    public ConfigurationSection getParent() { return parent; }

    // ---- keys and values

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        ConfigurationSection defs = copiedDefaults();
        if (defs != null) keys.addAll(defs.getKeys(deep));
        collectKeys(keys, "", deep);
        return keys;
    }

    private void collectKeys(Set<String> keys, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) s.collectKeys(keys, prefix + e.getKey() + ".", true);
        }
    }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        ConfigurationSection defs = copiedDefaults();
        if (defs != null) values.putAll(defs.getValues(deep));
        collectValues(values, "", deep);
        return values;
    }

    private void collectValues(Map<String, Object> values, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            values.put(prefix + e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection s) s.collectValues(values, prefix + e.getKey() + ".", true);
        }
    }

    private ConfigurationSection copiedDefaults() {
        return root.options().copyDefaults() ? getDefaultSection() : null;
    }

    /** The section at this path in the root's defaults, if any. */
    public ConfigurationSection getDefaultSection() {
        Configuration defs = root.getDefaults();
        if (defs == null) return null;
        return defs.get(path, null) instanceof ConfigurationSection s ? s : null;
    }

    public boolean contains(String path) { return contains(path, false); }

    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    public Object get(String path) { return get(path, getDefault(path)); }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        ConfigurationSection s = this;
        // The separator is always '.', where Bukkit reads it from the root's options
        // (pathSeparator).
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(s.map.get(parts[i]) instanceof ConfigurationSection next)) return def;
            s = next;
        }
        Object v = s.map.get(parts[parts.length - 1]);
        return v == null ? def : v;
    }

    protected Object getDefault(String path) {
        Configuration defs = root.getDefaults();
        // This reads the defaults without their own defaults, whereas Bukkit's one-argument get
        // would also fall back to defaults set on the defaults configuration.
        return defs == null ? null : defs.get(createPath(this, path), null);
    }

    /** Creates the sections on the way; null removes the value; a Map becomes a section. */
    public void set(String path, Object value) {
        ConfigurationSection s = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object o = s.map.get(parts[i]);
            if (o instanceof ConfigurationSection next) s = next;
            else if (value == null) return;
            else s = s.createSection(parts[i]);
        }
        String key = parts[parts.length - 1];
        // After the null case, a Map or ConfigurationSection value becomes a new section holding
        // copies of its entries, nested sections copied in turn; Bukkit's set stores the given map
        // or section object itself, and only createSection turns maps into sections.
        if (value == null) s.map.remove(key);
        else if (value instanceof Map<?, ?> m) s.createSection(key, m);
        else if (value instanceof ConfigurationSection cs) s.createSection(key, cs.getValues(false));
        else s.map.put(key, value);
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection s = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object o = s.map.get(parts[i]);
            s = o instanceof ConfigurationSection next ? next : s.createSection(parts[i]);
        }
        ConfigurationSection created = new ConfigurationSection(s, parts[parts.length - 1]);
        s.map.put(parts[parts.length - 1], created);
        return created;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection s = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) s.set(String.valueOf(e.getKey()), e.getValue());
        return s;
    }

    public void addDefault(String path, Object value) { root.addDefault(createPath(this, path), value); }

    /** A section that exists only in the defaults is created (empty) here, as Bukkit does. */
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path, null);
        if (v != null) return v instanceof ConfigurationSection s ? s : null;
        return get(path, getDefault(path)) instanceof ConfigurationSection ? createSection(path) : null;
    }

    // ---- typed getters

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    public String getString(String path, String def) {
        Object v = get(path, def);
        return v != null ? v.toString() : def;
    }

    public int getInt(String path) { return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0); }

    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    public long getLong(String path) { return getLong(path, getDefault(path) instanceof Number n ? n.longValue() : 0); }

    public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }

    public double getDouble(String path) { return getDouble(path, getDefault(path) instanceof Number n ? n.doubleValue() : 0); }

    public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean b && b); }

    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    public List<?> getList(String path) { return getList(path, getDefault(path) instanceof List<?> l ? l : null); }

    public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> l ? l : def; }

    /** Strings, numbers, booleans and characters of the list, as strings; empty if there is no list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list)
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
        return result;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "', root='" + root.getClass().getSimpleName() + "']";
    }
}
