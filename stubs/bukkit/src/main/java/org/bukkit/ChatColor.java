// Stand-in for the Bukkit API (written from the plug-in's calls): legacy § colour and format codes.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Only these colours and BOLD exist here; Bukkit's ChatColor also has BLACK, RESET and more.
 */
public enum ChatColor {
    DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), BOLD('l');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override public String toString() { return new String(new char[] {COLOR_CHAR, code}); }

    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }
}
