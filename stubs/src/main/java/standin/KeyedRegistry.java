// Stand-in for Paper 1.21.10's org.bukkit.Registry (its implementation): only the members this plugin (or its stand-in server) uses.
package standin;

import java.util.Iterator;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

/** A fixed list of keyed values, looked up by key. */
public final class KeyedRegistry<T extends Keyed> implements Registry<T> {
    private final List<T> values;

    public KeyedRegistry(List<T> values) { this.values = values; }

    @Override
    public T get(NamespacedKey key) {
        return values.stream().filter(value -> value.getKey().equals(key)).findFirst().orElse(null);
    }

    @Override
    public Iterator<T> iterator() { return values.iterator(); }
}
