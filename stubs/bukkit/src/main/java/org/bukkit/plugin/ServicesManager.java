// Stand-in for the Bukkit API (written from the plug-in's calls): services offered by plug-ins to each other.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new LinkedHashMap<>();

    /**
     * Bukkit also calls a ServiceRegisterEvent after registering; this stub fires no event.
     */
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new ArrayList<>());
        list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        // Highest priority first; equal priorities keep registration order.
        list.sort(Comparator.comparingInt((RegisteredServiceProvider<?> r) -> -r.getPriority().ordinal()));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
    }

    public Collection<Class<?>> getKnownServices() { return new LinkedHashSet<>(providers.keySet()); }

    /**
     * Bukkit calls a ServiceUnregisterEvent for each provider removed; this stub fires none.
     */
    public void unregisterAll(Plugin plugin) {
        providers.values().forEach(l -> l.removeIf(r -> r.getPlugin() == plugin));
        providers.values().removeIf(List::isEmpty);
    }
}
