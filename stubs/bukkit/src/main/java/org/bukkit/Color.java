// Stand-in for the Bukkit API (written from the plug-in's calls): an RGB colour.
package org.bukkit;

public final class Color {
    /**
     * Only three of Bukkit's named colours are defined here.
     */
    public static final Color AQUA = fromRGB(0, 255, 255);
    public static final Color RED = fromRGB(255, 0, 0);
    public static final Color TEAL = fromRGB(0, 128, 128);

    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255)
            throw new IllegalArgumentException("Colour part out of range 0-255");
        return new Color(red << 16 | green << 8 | blue);
    }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return String.format("#%06X", rgb); }
}
