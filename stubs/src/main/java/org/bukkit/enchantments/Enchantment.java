// Stand-in of Bukkit's Enchantment for the ExperienceTome build; not the real API.
package org.bukkit.enchantments;

import java.util.HashMap;

import org.bukkit.NamespacedKey;

public abstract class Enchantment {
    private static final HashMap<NamespacedKey, Enchantment> byKey = new HashMap<>();
    private static final HashMap<String, Enchantment> byName = new HashMap<>();
    // The server stops taking new enchantments once it has started.
    private static boolean acceptingNew = false;

    private final NamespacedKey key;

    public Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public abstract String getName();

    public static Enchantment getByKey(NamespacedKey key) {
        return byKey.get(key);
    }

    public static void registerEnchantment(Enchantment enchantment) {
        if (!acceptingNew) {
            throw new IllegalStateException("No longer accepting new enchantments");
        }
        if (byKey.containsKey(enchantment.getKey()) || byName.containsKey(enchantment.getName())) {
            throw new IllegalArgumentException("Cannot set already-set enchantment");
        }
        byKey.put(enchantment.getKey(), enchantment);
        byName.put(enchantment.getName(), enchantment);
    }

    // Items keep enchantments by key, so one registered anew still matches them.
    @Override
    public boolean equals(Object other) {
        return other instanceof Enchantment && key.equals(((Enchantment) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
