// Stand-in for the Bukkit API (written from the plug-in's calls): the materials the plug-in, its config
// and the console name. Flags: 1 block, 2 solid, 4 air.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;

/**
 * Only the listed materials exist, and isAir, isBlock and isSolid come from fixed flags rather
 * than from the game's data as in Bukkit.
 */
public enum Material implements Keyed {
    AIR(5),
    STONE(3), DIRT(3), COBBLESTONE(3), SAND(3), SANDSTONE(3), JUNGLE_LEAVES(3), BLUE_STAINED_GLASS(3),
    BLACK_STAINED_GLASS_PANE(3), BEDROCK(3), OBSIDIAN(3), CRYING_OBSIDIAN(3), AMETHYST_BLOCK(3), MAGMA_BLOCK(3),
    MOSS_BLOCK(3), SCULK(3), SCULK_SHRIEKER(3), MANGROVE_ROOTS(3), BARRIER(3), OAK_FENCE(3), CHEST(3),
    CRAFTING_TABLE(3), END_PORTAL_FRAME(3), BLACKSTONE(3), COBBLED_DEEPSLATE(3), COPPER_BLOCK(3), END_STONE(3),
    MOSSY_COBBLESTONE(3), NETHERRACK(3), PRISMARINE(3), PURPUR_BLOCK(3), TERRACOTTA(3),
    WATER(1), LAVA(1), SCULK_VEIN(1), END_PORTAL(1), NETHER_PORTAL(1), LEVER(1), COMPARATOR(1), REPEATER(1),
    SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE(0), DUNE_ARMOR_TRIM_SMITHING_TEMPLATE(0),
    COAST_ARMOR_TRIM_SMITHING_TEMPLATE(0), WILD_ARMOR_TRIM_SMITHING_TEMPLATE(0),
    WARD_ARMOR_TRIM_SMITHING_TEMPLATE(0), EYE_ARMOR_TRIM_SMITHING_TEMPLATE(0), VEX_ARMOR_TRIM_SMITHING_TEMPLATE(0),
    TIDE_ARMOR_TRIM_SMITHING_TEMPLATE(0), SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE(0), RIB_ARMOR_TRIM_SMITHING_TEMPLATE(0),
    SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE(0), WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE(0),
    SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE(0), SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE(0),
    RAISER_ARMOR_TRIM_SMITHING_TEMPLATE(0), HOST_ARMOR_TRIM_SMITHING_TEMPLATE(0),
    FLOW_ARMOR_TRIM_SMITHING_TEMPLATE(0), BOLT_ARMOR_TRIM_SMITHING_TEMPLATE(0), DIAMOND_HELMET(0),
    DIAMOND_CHESTPLATE(0), DIAMOND_LEGGINGS(0), DIAMOND_BOOTS(0), NETHERITE_CHESTPLATE(0), DIAMOND_SWORD(0),
    ARROW(0), SPECTRAL_ARROW(0), ARMOR_STAND(0), DIAMOND(0), AMETHYST_SHARD(0), PAPER(0), NAME_TAG(0), CLOCK(0),
    NETHER_STAR(0), ENDER_EYE(0), LIME_DYE(0), ORANGE_DYE(0), RED_DYE(0), POTION(0), CHORUS_FRUIT(0), BREEZE_ROD(0);

    private final int flags;

    Material(int flags) { this.flags = flags; }

    public boolean isAir() { return (flags & 4) != 0; }
    public boolean isBlock() { return (flags & 1) != 0; }
    public boolean isSolid() { return (flags & 2) != 0; }

    public BlockData createBlockData() {
        if (!isBlock()) throw new IllegalArgumentException("Cannot create block data for " + this);
        return new BlockData(this);
    }

    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    /** Case-insensitive, with or without the minecraft: prefix; spaces become underscores. Null if unknown. */
    public static Material matchMaterial(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.startsWith(NamespacedKey.MINECRAFT + ":")) n = n.substring(NamespacedKey.MINECRAFT.length() + 1);
        n = n.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
