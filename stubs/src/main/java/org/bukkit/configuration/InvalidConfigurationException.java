// Stand-in for Paper 1.21.10's org.bukkit.configuration.InvalidConfigurationException: only the members this plugin (or its stand-in server) uses.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) { super(message); }
}
