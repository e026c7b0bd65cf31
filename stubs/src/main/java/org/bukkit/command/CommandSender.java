/* Stand-in for the Bukkit API's CommandSender: whoever gets the command's answers. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
