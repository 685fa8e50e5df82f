// Stand-in for Paper 1.21.10's org.bukkit.Color: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

public final class Color {
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    /**
     * Masks each part to 8 bits; Bukkit throws below 0 or above 255.
     */
    public static Color fromRGB(int red, int green, int blue) {
        return new Color((red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF));
    }
}
