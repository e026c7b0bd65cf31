/* Stand-in for the Bukkit API's note block Instrument: the default and the markers the plugin names. */
package org.bukkit;

public enum Instrument { PIANO, BASS_GUITAR, BELL, CHIME }
