// Stand-in for the server API: the materials that InstantEat names, plus air, stone and a chest.
package org.bukkit;

public enum Material {
    AIR, STONE, CHEST, BOWL, GLASS_BOTTLE, BUCKET, CHORUS_FRUIT,
    FARMLAND, GRASS_BLOCK, DIRT, COARSE_DIRT, PODZOL, MYCELIUM, ROOTED_DIRT, MOSS_BLOCK, MUD,
    MUDDY_MANGROVE_ROOTS,
    APPLE, BAKED_POTATO, BEETROOT, BEETROOT_SOUP, BREAD, CARROT, COOKIE, DRIED_KELP,
    GLOW_BERRIES, MELON_SLICE, MUSHROOM_STEW, POTATO, PUMPKIN_PIE, RABBIT_STEW,
    SWEET_BERRIES, TROPICAL_FISH, HONEY_BOTTLE, BEEF, COD, MUTTON, PORKCHOP, RABBIT,
    SALMON, CHICKEN, COOKED_BEEF, COOKED_CHICKEN, COOKED_COD, COOKED_MUTTON,
    COOKED_PORKCHOP, COOKED_RABBIT, COOKED_SALMON, ROTTEN_FLESH, POISONOUS_POTATO,
    SPIDER_EYE, PUFFERFISH, GOLDEN_CARROT, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE,
    SUSPICIOUS_STEW, MILK_BUCKET;

    /** Null for a name this server does not know. */
    public static Material getMaterial(String name) {
        for (Material m : values()) if (m.name().equals(name)) return m;
        return null;
    }

    public boolean isAir() { return this == AIR; }

    /** Whether a right click on this block opens or uses it. */
    public boolean isInteractable() { return this == CHEST; }
}
