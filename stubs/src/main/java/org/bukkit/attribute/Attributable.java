// Stand-in for Paper 1.21.10's org.bukkit.attribute.Attributable: only the members this plugin (or its stand-in server) uses.
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}
