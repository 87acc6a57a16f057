// Stand-in for the server API: a suspicious stew's meta, holding its custom effects.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

public class SuspiciousStewMeta extends ItemMeta {
    private List<PotionEffect> effects = new ArrayList<>();

    public List<PotionEffect> getCustomEffects() { return List.copyOf(effects); }

    /** Adds the effect; one of the same type is replaced only when overwrite is set. */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        boolean had = effects.stream().anyMatch(e -> e.getType() == effect.getType());
        if (had && !overwrite) return false;
        effects.removeIf(e -> e.getType() == effect.getType());
        return effects.add(effect);
    }

    @Override
    public SuspiciousStewMeta clone() {
        SuspiciousStewMeta copy = (SuspiciousStewMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }
}
