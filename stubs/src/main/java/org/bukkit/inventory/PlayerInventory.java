// Stand-in for the server API: a player's 36 slots (0 to 8 the hotbar), held slot and off hand.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    public static final int MAX_STACK = 64;

    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack offHand;
    private int heldSlot;

    public int getSize() { return slots.length; }
    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot out of range: " + slot);
        heldSlot = slot;
    }

    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }

    /**
     * Tops up stacks of the same type, then fills empty slots. Returns what did not fit, by the
     * index of its argument.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int left = item.getAmount();
            for (int s = 0; s < slots.length && left > 0; s++) {
                ItemStack here = slots[s];
                // Merges by type alone, ignoring meta; Bukkit merges only similar stacks, meta
                // included.
                if (here == null || here.getType() != item.getType()) continue;
                // Every type stacks to 64 here; Bukkit caps each stack at its material's own
                // maximum.
                int moved = Math.min(left, Math.max(0, MAX_STACK - here.getAmount()));
                here.setAmount(here.getAmount() + moved);
                left -= moved;
            }
            for (int s = 0; s < slots.length && left > 0; s++) {
                if (slots[s] != null) continue;
                slots[s] = item.clone();
                slots[s].setAmount(Math.min(left, MAX_STACK));
                left -= slots[s].getAmount();
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }
}
