// Stand-in for the server API: the vanilla end of eating or drinking an item.
package org.bukkit.event.player;

import org.bukkit.inventory.ItemStack;

public class PlayerItemConsumeEvent {
    private final ItemStack item;
    private boolean cancelled;

    public PlayerItemConsumeEvent(ItemStack item) { this.item = item; }

    public ItemStack getItem() { return item; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
