// The stand-in server's console: not a real server. It loads a plug-in's jar through the
// stand-in's loader, makes one player, and turns each typed action into what a server does for it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SuspiciousStewMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Reads one action per line from standard input, runs it against the single player and prints that
 * player's state after it; a line that throws an exception prints the error and the loop goes on,
 * and the plug-in is disabled once input ends. Unlike Bukkit, where Server is an interface, the
 * server here is built with new.
 */
public final class Console {
    private final Server server = new Server();
    private final Player player = server.addPlayer();
    private final PlayerInventory inv = player.getInventory();
    private final List<String> fired = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        if (args.length != 1) {
            System.err.println("usage: java -cp stand-in.jar org.bukkit.Console <plug-in jar>");
            System.exit(2);
        }
        Console console = new Console();
        JavaPlugin plugin = console.server.getPluginManager().loadPlugin(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                console.run(line.trim().split("\\s+"));
                System.out.println(console.state());
            } catch (Exception e) {
                System.out.println("error: " + line.trim() + ": " + e);
            }
        }
        console.server.getPluginManager().disablePlugin(plugin);
    }

    private void run(String[] a) throws InterruptedException {
        fired.clear();
        switch (a[0]) {
            case "hold" -> inv.setItem(inv.getHeldItemSlot(), stack(a));
            case "offhand" -> inv.setItemInOffHand(stack(a));
            case "stew" -> {
                ItemStack stew = inv.getItem(inv.getHeldItemSlot());
                if (stew == null || stew.getType() != Material.SUSPICIOUS_STEW) throw new IllegalStateException("no suspicious stew held");
                SuspiciousStewMeta meta = (SuspiciousStewMeta) stew.getItemMeta();
                meta.addCustomEffect(effect(a), true);
                stew.setItemMeta(meta);
            }
            case "fill" -> {
                Material type = Material.valueOf(a[1]);
                for (int i = 0; i < inv.getSize(); i++) {
                    if (inv.getItem(i) == null) inv.setItem(i, new ItemStack(type, PlayerInventory.MAX_STACK));
                }
            }
            case "food" -> {
                player.setFoodLevel(Integer.parseInt(a[1]));
                player.setSaturation(Float.parseFloat(a[2]));
            }
            case "effect" -> player.addPotionEffect(effect(a), true);
            case "mode" -> player.setGameMode(GameMode.valueOf(a[1]));
            case "sneak" -> player.setSneaking(Boolean.parseBoolean(a[1]));
            case "slot" -> inv.setHeldItemSlot(Integer.parseInt(a[1]));
            case "click" -> {
                Action action = Action.valueOf(a[1]);
                // Block is made with new in this stub; in Bukkit it is an interface, so there is
                // no such constructor.
                Block block = a[1].endsWith("_BLOCK") ? new Block(Material.valueOf(a[2])) : null;
                interact(action, inv.getItem(inv.getHeldItemSlot()), block, EquipmentSlot.HAND);
                interact(action, inv.getItemInOffHand(), block, EquipmentSlot.OFF_HAND);
            }
            case "eat" -> {
                ItemStack held = inv.getItem(inv.getHeldItemSlot());
                if (held == null) throw new IllegalStateException("nothing held");
                // Bukkit's PlayerItemConsumeEvent constructors also take the player; this stub's
                // takes only the item.
                PlayerItemConsumeEvent e = new PlayerItemConsumeEvent(held);
                server.getPluginManager().callEvent(e);
                fired.add("consume cancelled=" + e.isCancelled());
            }
            case "tick" -> server.getScheduler().tick(Integer.parseInt(a[1]));
            case "wait" -> Thread.sleep(Long.parseLong(a[1]));
            case "quit" -> {
                server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                // Bukkit's Player has no setOnline; this stub offers it so the player can be
                // marked offline and back.
                player.setOnline(false);
                fired.add("quit");
            }
            case "join" -> player.setOnline(true);
            default -> throw new IllegalArgumentException("unknown action");
        }
    }

    private void interact(Action action, ItemStack item, Block block, EquipmentSlot hand) {
        PlayerInteractEvent e = new PlayerInteractEvent(player, action, item, block, hand);
        server.getPluginManager().callEvent(e);
        fired.add("interact " + hand + " cancelled=" + e.isCancelled());
    }

    /** MATERIAL AMOUNT [DISPLAY NAME...] */
    private static ItemStack stack(String[] a) {
        ItemStack item = new ItemStack(Material.valueOf(a[1]), Integer.parseInt(a[2]));
        if (a.length > 3) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(String.join(" ", Arrays.copyOfRange(a, 3, a.length)));
            item.setItemMeta(meta);
        }
        return item;
    }

    /** EFFECT TICKS AMPLIFIER */
    private static PotionEffect effect(String[] a) {
        PotionEffectType type = PotionEffectType.getByName(a[1]);
        if (type == null) throw new IllegalArgumentException("unknown effect " + a[1]);
        return new PotionEffect(type, Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static String show(ItemStack item) {
        if (item == null) return "-";
        return item.getType() + " x" + item.getAmount()
                + (item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? " \"" + item.getItemMeta().getDisplayName() + "\"" : "");
    }

    private String state() {
        List<String> others = new ArrayList<>();
        for (int i = 0; i < inv.getSize(); i++) {
            if (i != inv.getHeldItemSlot() && inv.getItem(i) != null) others.add(i + ":" + show(inv.getItem(i)));
        }
        return "food=" + player.getFoodLevel() + " sat=" + player.getSaturation() + " exh=" + player.getExhaustion()
                + " slot=" + inv.getHeldItemSlot()
                + " main=" + show(inv.getItem(inv.getHeldItemSlot())) + " off=" + show(inv.getItemInOffHand())
                + " effects=" + player.getActivePotionEffects().stream()
                        .map(e -> e.getType() + " " + e.getAmplifier() + " " + e.getDuration() + "t").collect(Collectors.toList())
                + " inv=" + others
                + " ground=" + player.getWorld().getDropped().stream().map(Console::show).collect(Collectors.toList())
                + (player.isOnline() ? "" : " offline")
                + (fired.isEmpty() ? "" : " events=" + fired);
    }
}
