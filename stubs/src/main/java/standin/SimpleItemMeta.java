// Stand-in for Paper 1.21.10's org.bukkit.inventory.meta.ItemMeta (its implementation): only the members this plugin (or its stand-in server) uses.
package standin;

import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.meta.ItemMeta;

public final class SimpleItemMeta implements ItemMeta {
    private Component displayName;

    @Override public Component displayName() { return displayName; }

    @Override public void displayName(Component displayName) { this.displayName = displayName; }

    @Override public SimpleItemMeta clone() {
        SimpleItemMeta copy = new SimpleItemMeta();
        copy.displayName = displayName;
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof SimpleItemMeta m && Objects.equals(m.displayName, displayName); }

    @Override public int hashCode() { return Objects.hashCode(displayName); }
}
