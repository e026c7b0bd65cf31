/* Stand-in for the Bukkit API's PluginCommand: a command of plugin.yml with its executor. */
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String name, String usage) { super(name, usage); }

    public CommandExecutor getExecutor() { return executor; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
