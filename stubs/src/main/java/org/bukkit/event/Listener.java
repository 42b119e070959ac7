// Stand-in of Bukkit's Listener for the ExperienceTome build; not the real API.
package org.bukkit.event;

public interface Listener {
}
