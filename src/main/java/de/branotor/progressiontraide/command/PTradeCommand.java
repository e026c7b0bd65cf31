package de.branotor.progressiontraide.command;

import de.branotor.progressiontraide.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /ptrade reload: reloads config, profiles, recipes and tutorial files. Anything else returns
 * false, so the server answers with the usage from plugin.yml.
 */
public final class PTradeCommand implements CommandExecutor {

    private final Main plugin;

    public PTradeCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) return false;
        plugin.reloadAll();
        sender.sendMessage("§aProgressionTraide neu geladen.");
        return true;
    }
}
