/*
 * Tracks per-player cooldowns by storing each player UUID with the millisecond time its cooldown
 * began, and formats remaining seconds as text. addCooldown starts one only when hasCooldown
 * reports none, and hasCooldown deletes entries whose time has passed, so expiry happens lazily on
 * lookup rather than on a timer.
 */
package me.samuel98.dev.ExperienceTome.Utilities;

import java.util.HashMap;
import java.util.UUID;

import me.samuel98.dev.ExperienceTome.ExperienceTome;

import org.bukkit.entity.Player;

public class CooldownManager {
    private ExperienceTome plugin = ExperienceTome.getInstance();

    private HashMap<UUID, Long> cooldowns = new HashMap<>();
    private Integer cooldownTime;

    public CooldownManager(int cooldownTime) {
        this.cooldownTime = cooldownTime;
    }

    public HashMap<UUID, Long> getCooldowns() {
        return this.cooldowns;
    }

    public boolean addCooldown(Player player) {
        if (!this.hasCooldown(player)) {
            this.cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
            return true;
        }
        return false;
    }

    public boolean hasCooldown(Player player) {
        if (this.getCooldowns().containsKey(player.getUniqueId())) {
            // An entry expires once elapsed milliseconds reach cooldownTime seconds: with
            // cooldownTime 5, a start at 10,000 ms expires at 15,000 ms and is removed here.
            if (System.currentTimeMillis() - getCooldowns().get(player.getUniqueId()) >= (1000 * this.cooldownTime)) {
                this.getCooldowns().remove(player.getUniqueId());
                return false;
            }
            return true;
        }
        return false;
    }

    public long getTimeLeft(Player player) {
        if (this.getCooldowns().containsKey(player.getUniqueId())) {
            // Uses whole seconds plus one so partial seconds round up: a start at 10,500 ms,
            // cooldownTime 5 and now 12,000 ms give 10 + 5 - 12 + 1 = 4. No expiry check is made
            // here.
            return ((this.getCooldowns().get(player.getUniqueId()) / 1000) + this.cooldownTime) - (System.currentTimeMillis() / 1000) + 1;
        }
        return 0;
    }

    /**
     * Zero units are dropped: 90061 gives "1d 1h 1m 1s", 3600 gives "1h" and 0 gives an empty
     * string.
     */
    public String formatCooldown(Long cooldown_seconds) {
        String cooldown_text = "";

        int cooldown_days = (int) (cooldown_seconds / 86400);
        if (cooldown_days > 0)
            cooldown_seconds = (cooldown_seconds - (86400 * cooldown_days));

        int cooldown_hours = (int) (cooldown_seconds / 3600);
        if (cooldown_hours > 0)
            cooldown_seconds = (cooldown_seconds - (3600 * cooldown_hours));

        int cooldown_minutes = (int) (cooldown_seconds / 60);
        if (cooldown_minutes > 0)
            cooldown_seconds = (cooldown_seconds - (60 * cooldown_minutes));

        if (cooldown_days > 0)
            cooldown_text = cooldown_text + cooldown_days + "d ";
        if (cooldown_hours > 0)
            cooldown_text = cooldown_text + cooldown_hours + "h ";
        if (cooldown_minutes > 0)
            cooldown_text = cooldown_text + cooldown_minutes + "m ";
        if (cooldown_seconds > 0)
            cooldown_text = cooldown_text + cooldown_seconds + "s ";

        return cooldown_text.trim();
    }
}
