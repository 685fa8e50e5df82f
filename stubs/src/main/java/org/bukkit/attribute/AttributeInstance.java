// Stand-in for Paper 1.21.10's org.bukkit.attribute.AttributeInstance: only the members this plugin (or its stand-in server) uses.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getBaseValue();

    void setBaseValue(double value);

    double getValue();
}
