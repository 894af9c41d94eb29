// Stand-in for the Bukkit API (written from the plug-in's calls): the root section, with defaults and options.
package org.bukkit.configuration;

public class Configuration extends ConfigurationSection {
    private Configuration defaults;
    private ConfigurationOptions options;

    public Configuration() { }

    public Configuration(Configuration defaults) { this.defaults = defaults; }

    @Override public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new Configuration();
        defaults.set(path, value);
    }

    public Configuration getDefaults() { return defaults; }
    /**
     * Null is accepted here; Bukkit rejects it.
     */
    public void setDefaults(Configuration defaults) { this.defaults = defaults; }

    public ConfigurationOptions options() {
        if (options == null) options = new ConfigurationOptions(this);
        return options;
    }
}
