/* Stand-in for the Bukkit API's PluginCommand: a command of plugin.yml with its executor. */
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String usage) { super(usage); }

    public CommandExecutor getExecutor() { return executor; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
