/*
 * Checks the plug-in's utility rules against worked numbers, using the steve and alex players and
 * the tome helper from PluginTestBase. It covers experience totals and costs at the level tiers,
 * progress carried across a level-up, tome capacity and clamping by holding tier, cooldown expiry
 * and its text form, and version ordering.
 */
package me.samuel98.dev.ExperienceTome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.samuel98.dev.ExperienceTome.Utilities.CooldownManager;
import me.samuel98.dev.ExperienceTome.Utilities.ExperienceManager;
import me.samuel98.dev.ExperienceTome.Utilities.UpdateChecker;

import org.junit.jupiter.api.Test;

class RulesTest extends PluginTestBase {

    @Test
    void experienceConversionsAtTheLevelTiers() {
        // Each row is a level, the total points needed to reach it, and the points from it to the
        // next level; for example, level 16 totals 315 + 37 = 352.
        int[][] levels = {{0, 0, 7}, {15, 315, 37}, {16, 352, 42}, {30, 1395, 112}, {31, 1507, 121}};
        for (int[] level : levels) {
            assertEquals(level[1], ExperienceManager.getExpFromLevel(level[0]), "level " + level[0]);
            assertEquals(level[2], ExperienceManager.getExpToNext(level[0]), "level " + level[0]);
            assertEquals(level[0], (int) Math.round(ExperienceManager.getLevelFromExp(level[1])), "level " + level[0]);
        }
        steve.setLevel(30);
        steve.setExp(0.5f);
        // 1395 plus half of level 30's 112-point cost.
        assertEquals(1395 + 56, ExperienceManager.getExp(steve));

        // Adding a level's cost keeps the progress, as a fraction of the next level.
        ExperienceManager.addExperienceToPlayer(steve, 112);
        // 1451 + 112 = 1563, which is 1507 + 56, so 56 of level 31's 121 points remain as
        // progress.
        assertEquals(31, steve.getLevel());
        assertEquals(56f / 121, steve.getExp(), 1e-4);
        assertEquals(1451 + 112, steve.getTotalExperience());
    }

    @Test
    void capacityPerHoldingTier() {
        for (int tier = 0; tier <= 4; tier++) {
            assertEquals(10000 + 5000 * tier, ExperienceManager.getMaxExperience(tome(tier, 0)));
        }
        // The results stay between 0 and the tier-0 capacity of 10000.
        assertEquals(10000, ExperienceManager.modifyExperience(20000, tome(0, 100)));
        assertEquals(0, ExperienceManager.modifyExperience(-200, tome(0, 100)));
    }

    @Test
    void cooldownExpiresAndFormats() {
        CooldownManager running = new CooldownManager(5);
        assertTrue(running.addCooldown(steve));
        assertFalse(running.addCooldown(steve));
        assertTrue(running.hasCooldown(steve));
        // The delta of 1 accepts any time from 5 to 7 seconds.
        assertEquals(6, running.getTimeLeft(steve), 1);
        assertFalse(running.hasCooldown(alex));

        CooldownManager expired = new CooldownManager(0);
        expired.addCooldown(steve);
        assertFalse(expired.hasCooldown(steve));
        assertTrue(expired.addCooldown(steve));

        // 90061 = 86400 + 3600 + 60 + 1, and units that come to zero are left out.
        assertEquals("1d 1h 1m 1s", running.formatCooldown(90061L));
        assertEquals("2m", running.formatCooldown(120L));
        assertEquals("", running.formatCooldown(0L));
    }

    @Test
    void versionOrderComparesNumberRuns() {
        // Number runs compare as numbers, so 10 beats 9.
        assertTrue(UpdateChecker.VERSION_ORDER.compare("1.10", "1.9") > 0);
        assertTrue(UpdateChecker.VERSION_ORDER.compare("2.0.0", "2.1") < 0);
        assertEquals(0, UpdateChecker.VERSION_ORDER.compare("1.0", "1"));
        assertEquals(0, UpdateChecker.VERSION_ORDER.compare("2.0.0", "2.0.0"));
    }
}
