// Stand-in of Bukkit's Event for the ExperienceTome build; not the real API.
package org.bukkit.event;

public abstract class Event {
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
