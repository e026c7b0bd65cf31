/* Stand-in for the Bukkit API's Event: the base of all events the host fires. */
package org.bukkit.event;

public abstract class Event {
}
