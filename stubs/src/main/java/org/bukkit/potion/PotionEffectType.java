// Stand-in for the server API: the effect types that InstantEat names.
package org.bukkit.potion;

public enum PotionEffectType {
    HUNGER, POISON, NAUSEA, ABSORPTION, REGENERATION, RESISTANCE, FIRE_RESISTANCE;

    /** Null for a name this server does not know. */
    public static PotionEffectType getByName(String name) {
        for (PotionEffectType t : values()) if (t.name().equals(name)) return t;
        return null;
    }
}
