/* Stand-in for the Bukkit API's ServicePriority: the higher wins on load. */
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
