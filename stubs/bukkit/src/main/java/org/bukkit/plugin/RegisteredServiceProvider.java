// Stand-in for the Bukkit API (written from the plug-in's calls): one provider registered for a service.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final Plugin plugin;
    private final T provider;
    private final ServicePriority priority;

    /**
     * The service argument is dropped here, though Bukkit's getService returns it.
     */
    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.plugin = plugin;
        this.provider = provider;
        this.priority = priority;
    }

    public Plugin getPlugin() { return plugin; }
    public T getProvider() { return provider; }
    public ServicePriority getPriority() { return priority; }
}
