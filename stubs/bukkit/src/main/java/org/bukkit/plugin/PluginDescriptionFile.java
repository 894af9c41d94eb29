// Stand-in for the Bukkit API (written from the plug-in's calls): what plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final Map<?, ?> yaml;
    private final String name, main, version;

    public PluginDescriptionFile(InputStream stream) {
        Object o = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(o instanceof Map<?, ?> m)) throw new IllegalArgumentException("plugin.yml is not a map");
        yaml = m;
        name = required("name");
        main = required("main");
        version = String.valueOf(required("version"));
        // Bukkit also turns spaces in the name into underscores for getName and keeps the raw name
        // apart; here the name is kept exactly as written. Bukkit reports these plugin.yml
        // problems with InvalidDescriptionException, not IllegalArgumentException.
        if (!name.matches("[A-Za-z0-9 _.-]+")) throw new IllegalArgumentException("name '" + name + "' contains invalid characters.");
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        yaml = Map.of();
        name = pluginName;
        version = pluginVersion;
        main = mainClass;
    }

    private String required(String key) {
        Object v = yaml.get(key);
        if (v == null) throw new IllegalArgumentException(key + " is not defined in plugin.yml");
        return String.valueOf(v);
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getFullName() { return name + " v" + version; }
    public String getDescription() { return yaml.get("description") == null ? null : String.valueOf(yaml.get("description")); }

    /** Command name -> its properties (description, usage, aliases, permission, ...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        if (yaml.get("commands") instanceof Map<?, ?> m)
            m.forEach((k, v) -> commands.put(String.valueOf(k), v instanceof Map ? new LinkedHashMap<>((Map<String, Object>) v) : new LinkedHashMap<>()));
        return commands;
    }

    /** Declared permissions; a missing default is OP, as on a server. */
    public List<Permission> getPermissions() {
        List<Permission> list = new ArrayList<>();
        if (yaml.get("permissions") instanceof Map<?, ?> m) {
            m.forEach((k, v) -> {
                Map<?, ?> props = v instanceof Map<?, ?> p ? p : Map.of();
                // When a permission's default is an unknown word, Bukkit rejects it with an
                // IllegalArgumentException; this stub quietly falls back to OP.
                PermissionDefault def = props.get("default") == null ? null : PermissionDefault.getByName(String.valueOf(props.get("default")));
                Object desc = props.get("description");
                list.add(new Permission(String.valueOf(k), desc == null ? null : String.valueOf(desc), def == null ? PermissionDefault.OP : def));
            });
        }
        return list;
    }
}
