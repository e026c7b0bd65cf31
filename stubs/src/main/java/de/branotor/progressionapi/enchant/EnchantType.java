/* Stand-in for the ProgressionAPI's EnchantType: the enchants the plugin names. */
package de.branotor.progressionapi.enchant;

public enum EnchantType { LUCKY_DROP, MENDING, TIMBER, CAREFUL_HARVEST, NACHWUCHS }
