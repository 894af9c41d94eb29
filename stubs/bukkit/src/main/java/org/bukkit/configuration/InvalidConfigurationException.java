// Stand-in for the Bukkit API (written from the plug-in's calls): a configuration text that cannot be read.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg) { super(msg); }

    public InvalidConfigurationException(Throwable cause) { super(cause); }
}
