// Stand-in of Bukkit's EventPriority for the ExperienceTome build; not the real API: handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
