/* Stand-in for the Bukkit API's ChatColor: the colours the plugin uses, as "§" + code. */
package org.bukkit;

public enum ChatColor {
    DARK_GRAY('8'), GRAY('7'), RESET('r');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
