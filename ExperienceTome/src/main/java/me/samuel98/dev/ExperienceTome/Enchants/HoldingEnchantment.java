package me.samuel98.dev.ExperienceTome.Enchants;

import me.samuel98.dev.ExperienceTome.ExperienceTome;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

/**
 * The Holding enchantment, levels 1 to 4. Each level on a tome raises its capacity.
 */
public class HoldingEnchantment extends Enchantment {

    public HoldingEnchantment() {
        super(new NamespacedKey(ExperienceTome.getInstance(), "holding"));
    }

    @Override
    public String getName() {
        return "Holding";
    }
}
