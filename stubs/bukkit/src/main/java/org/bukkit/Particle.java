// Stand-in for the Bukkit API (written from the plug-in's calls): particle kinds and options (nothing is drawn).
package org.bukkit;

public enum Particle {
    BLOCK, BUBBLE_COLUMN_UP, COMPOSTER, DUST, DUST_COLOR_TRANSITION, ENCHANT, END_ROD, EXPLOSION, EXPLOSION_EMITTER,
    FALLING_SPORE_BLOSSOM, HAPPY_VILLAGER, LAVA, SCULK_CHARGE_POP, SCULK_SOUL, SMOKE, SOUL_FIRE_FLAME, SPLASH,
    SPORE_BLOSSOM_AIR, SWEEP_ATTACK, WITCH;

    public static class DustOptions {
        /**
         * Drops both, whereas Bukkit stores them.
         */
        public DustOptions(Color color, float size) { }
    }

    public static class DustTransition extends DustOptions {
        public DustTransition(Color fromColor, Color toColor, float size) { super(fromColor, size); }
    }
}
