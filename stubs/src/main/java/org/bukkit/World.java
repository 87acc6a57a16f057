// Stand-in for the server API: a world that keeps what is dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
    private final List<ItemStack> dropped = new ArrayList<>();

    public void dropItemNaturally(Location location, ItemStack item) { dropped.add(item.clone()); }

    /** What lies on the ground. */
    public List<ItemStack> getDropped() { return dropped; }
}
