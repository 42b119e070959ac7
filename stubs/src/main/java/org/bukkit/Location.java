// Stand-in of Bukkit's Location for the ExperienceTome build; not the real API: the stand-in has no world.
package org.bukkit;

public class Location {
}
