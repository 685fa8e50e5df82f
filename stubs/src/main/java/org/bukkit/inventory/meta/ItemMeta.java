// Stand-in for Paper 1.21.10's org.bukkit.inventory.meta.ItemMeta: only the members this plugin (or its stand-in server) uses.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public interface ItemMeta extends Cloneable {
    Component displayName();

    void displayName(Component displayName);

    ItemMeta clone();
}
