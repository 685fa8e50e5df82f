// Stand-in for Paper 1.21.10's org.bukkit.NamespacedKey: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // No length limit here; Bukkit throws at 256 characters or more.
        if (!valid(namespace, key)) throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** "namespace:key", or "key" in the Minecraft namespace; null when a part holds a character keys may not. */
    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) throw new IllegalArgumentException("Input string must not be empty or null");
        int colon = string.indexOf(':');
        String namespace = colon <= 0 ? "minecraft" : string.substring(0, colon);
        String key = string.substring(colon + 1);
        return valid(namespace, key) ? new NamespacedKey(namespace, key) : null;
    }

    private static boolean valid(String namespace, String key) {
        return namespace.matches("[a-z0-9._-]+") && key.matches("[a-z0-9/._-]+");
    }

    public String getKey() { return key; }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override public int hashCode() { return toString().hashCode(); }

    @Override public String toString() { return namespace + ":" + key; }
}
