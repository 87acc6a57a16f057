/*
 * Drives the InstantEat plug-in end to end against the test server: each test gets a fresh Server,
 * loads the compiled plug-in into it, builds players with a food level and a held stack, then
 * fires the events a click, a consume or a quit would fire. Results are read back from the player,
 * inventory, world, scheduler and the captured log lines. Most tests rest on the helpers player,
 * click and assertRefused, and click sends the main-hand event before the off-hand one.
 */
package com.peldemex.instanteat;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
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
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Loads the plug-in from target/classes through the stand-in server, as a server loads its jar. */
class InstantEatPluginTest {
    private static final Logger LOGGER = Logger.getLogger("InstantEat");
    /**
     * Collects the message text of every record sent to the logger named InstantEat, so tests can
     * compare the exact enable and disable lines.
     */
    private static final List<String> LOG = new ArrayList<>();
    static {
        // Without parent handlers these lines are not printed; the handler keeps only the message,
        // not its level or source.
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { LOG.add(r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    /**
     * JUnit makes a new test instance for each test, so each test has its own server, players and
     * scheduler.
     */
    private final Server server = new Server();
    private JavaPlugin plugin;

    @BeforeEach
    void load() throws Exception {
        // LOG is static and shared, so the previous test's lines must go before this plug-in logs
        // its enable line.
        LOG.clear();
        // Loads from the compiled class folder, so the plug-in must be built before the tests run;
        // the result is kept for disablePlugin.
        plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
    }

    /** An online player at that food level, holding the stack in hotbar slot 0. */
    private Player player(int food, Material held, int amount) {
        Player p = server.addPlayer();
        p.setFoodLevel(food);
        // A fresh inventory holds slot 0, so this stack is in the main hand; a null material
        // leaves that hand empty.
        if (held != null) p.getInventory().setItem(0, new ItemStack(held, amount));
        return p;
    }

    /** One click as the game sends it: an event for the main hand, then one for the off hand. */
    private List<PlayerInteractEvent> click(Player p, Action action, Material block) {
        PlayerInventory inv = p.getInventory();
        Block clicked = block == null ? null : new Block(block);
        // Both events are built before either is fired, so the off-hand event carries the off-hand
        // item as it was before the main-hand handler ran.
        List<PlayerInteractEvent> events = List.of(
                new PlayerInteractEvent(p, action, inv.getItem(inv.getHeldItemSlot()), clicked, EquipmentSlot.HAND),
                new PlayerInteractEvent(p, action, inv.getItemInOffHand(), clicked, EquipmentSlot.OFF_HAND));
        // Fired in list order, main hand first; the events are returned so tests can check which
        // ones were cancelled.
        events.forEach(server.getPluginManager()::callEvent);
        return events;
    }

    private List<PlayerInteractEvent> rightClick(Player p) {
        return click(p, Action.RIGHT_CLICK_AIR, null);
    }

    @Test
    void enablesWithItsListenerAndDisables() {
        // The log must hold exactly this one line; 40 is the food count the plug-in reports.
        assertEquals(List.of("InstantEat enabled on " + server.getVersion() + " | foods: 40"), LOG);
        assertTrue(rightClick(player(10, BREAD, 1)).get(0).isCancelled());
        server.getPluginManager().disablePlugin(plugin);
        // Index 1 because the enable line is still at index 0.
        assertEquals("InstantEat disabled.", LOG.get(1));
    }

    @Test
    void eatsFromTheMainHand() {
        Player p = player(15, COOKED_BEEF, 3);
        List<PlayerInteractEvent> events = rightClick(p);
        // Food 15 plus the 8 this steak gives (the cooldown test shows 2 becoming 10) is 23, held
        // at 20.
        assertEquals(20, p.getFoodLevel());
        // Saturation starts at the player class's default of 5, so the steak adds 12.8; the raw
        // foods below add 1.2, 0.4 and 0.6.
        assertEquals(17.8f, p.getSaturation(), 1e-4);
        assertEquals(2, p.getInventory().getItem(0).getAmount());
        assertTrue(events.get(0).isCancelled());

        // The food name labels a failing assertion; Map.of has no fixed order, which does not
        // matter since each food gets a new player.
        Map.of(CHICKEN, 6.2f, SALMON, 5.4f, DRIED_KELP, 5.6f).forEach((food, saturation) -> {
            Player raw = player(10, food, 1);
            rightClick(raw);
            assertEquals(saturation, raw.getSaturation(), 1e-4, food.name());
        });
    }

    @Test
    void eatsFromTheOffHandAndKeepsTheNameOnTheBowl() {
        Player p = player(10, null, 0);
        ItemStack stew = new ItemStack(MUSHROOM_STEW);
        ItemMeta meta = stew.getItemMeta();
        meta.setDisplayName("Lunch");
        stew.setItemMeta(meta);
        p.getInventory().setItemInOffHand(stew);
        rightClick(p);
        assertEquals(16, p.getFoodLevel());
        // A one-item stew is replaced in place by its bowl, which keeps the stew's display name.
        assertEquals(BOWL, p.getInventory().getItemInOffHand().getType());
        assertEquals("Lunch", p.getInventory().getItemInOffHand().getItemMeta().getDisplayName());
    }

    @Test
    void appliesEachFoodsEffects() {
        Player spider = player(10, SPIDER_EYE, 1);
        rightClick(spider);
        assertTrue(spider.hasPotionEffect(PotionEffectType.POISON));

        Player puffer = player(10, PUFFERFISH, 1);
        rightClick(puffer);
        // The order follows the player's EnumMap, sorted by effect type rather than by the order
        // the effects were applied.
        assertEquals(List.of("HUNGER 2", "POISON 1", "NAUSEA 0"), puffer.getActivePotionEffects().stream()
                .map(e -> e.getType() + " " + e.getAmplifier()).toList());

        // Eaten at full food, unlike bread, which is refused at 20 below.
        Player golden = player(20, GOLDEN_APPLE, 1);
        rightClick(golden);
        assertTrue(golden.hasPotionEffect(PotionEffectType.ABSORPTION));
        assertNull(golden.getInventory().getItem(0));

        Player milk = player(20, MILK_BUCKET, 1);
        // Forced so both effects are set whatever was there; the milk must then remove all of them
        // and leave a bucket.
        milk.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 0), true);
        milk.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 100, 0), true);
        rightClick(milk);
        assertTrue(milk.getActivePotionEffects().isEmpty());
        assertEquals(BUCKET, milk.getInventory().getItem(0).getType());

        Player honey = player(10, HONEY_BOTTLE, 1);
        honey.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 0), true);
        rightClick(honey);
        assertFalse(honey.hasPotionEffect(PotionEffectType.POISON));
        // Honey must cure poison as well as feed: 10 plus 6 gives 16.
        assertEquals(16, honey.getFoodLevel());
        assertEquals(GLASS_BOTTLE, honey.getInventory().getItem(0).getType());

        Player stewed = player(10, SUSPICIOUS_STEW, 1);
        ItemStack stew = stewed.getInventory().getItem(0);
        // getItemMeta returns a copy, so the custom effect reaches the stack only through
        // setItemMeta; eating must then apply the stew's stored effect.
        SuspiciousStewMeta meta = (SuspiciousStewMeta) stew.getItemMeta();
        meta.addCustomEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 100, 0), true);
        stew.setItemMeta(meta);
        rightClick(stewed);
        assertTrue(stewed.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
    }

    /**
     * A refusal leaves food unchanged, the one item still in slot 0 and the main-hand event
     * uncancelled; callers must put exactly one item in slot 0.
     */
    private void assertRefused(Player p, Action action, Material block) {
        int food = p.getFoodLevel();
        List<PlayerInteractEvent> events = click(p, action, block);
        assertEquals(food, p.getFoodLevel());
        assertEquals(1, p.getInventory().getItem(0).getAmount());
        assertFalse(events.get(0).isCancelled());
    }

    @Test
    void refusesWhatIsNoInstantEatAndEatsWhileSneakingOrOnAPlainBlock() {
        // In turn: a left click, a spectator, a non-food, chorus fruit (not mapped, see the
        // consume test), full food, a click on a chest and a carrot clicked on farmland.
        assertRefused(player(10, BREAD, 1), Action.LEFT_CLICK_AIR, null);
        Player spectator = player(10, BREAD, 1);
        spectator.setGameMode(GameMode.SPECTATOR);
        assertRefused(spectator, Action.RIGHT_CLICK_AIR, null);
        assertRefused(player(10, STONE, 1), Action.RIGHT_CLICK_AIR, null);
        assertRefused(player(10, CHORUS_FRUIT, 1), Action.RIGHT_CLICK_AIR, null);
        assertRefused(player(20, BREAD, 1), Action.RIGHT_CLICK_AIR, null);
        assertRefused(player(10, BREAD, 1), Action.RIGHT_CLICK_BLOCK, CHEST);
        assertRefused(player(10, CARROT, 1), Action.RIGHT_CLICK_BLOCK, FARMLAND);

        // Sneaking lifts the chest refusal, and stone is not interactable in the Material class
        // used here, so both eat the bread for 5.
        Player sneaking = player(10, BREAD, 1);
        sneaking.setSneaking(true);
        click(sneaking, Action.RIGHT_CLICK_BLOCK, CHEST);
        assertEquals(15, sneaking.getFoodLevel());
        Player onStone = player(10, BREAD, 1);
        click(onStone, Action.RIGHT_CLICK_BLOCK, STONE);
        assertEquals(15, onStone.getFoodLevel());
    }

    @Test
    void eatsOnceAClickAndOnceEachCooldown() throws InterruptedException {
        Player p = player(2, COOKED_BEEF, 3);
        p.getInventory().setItemInOffHand(new ItemStack(BREAD, 2));
        List<PlayerInteractEvent> first = rightClick(p);
        // The off-hand bread stays at 2 because only one hand eats per click, yet both events are
        // cancelled.
        assertEquals(10, p.getFoodLevel());
        assertEquals(2, p.getInventory().getItemInOffHand().getAmount());
        assertTrue(first.get(0).isCancelled() && first.get(1).isCancelled());

        // An immediate second click falls inside the cooldown and eats nothing.
        rightClick(p);
        assertEquals(10, p.getFoodLevel());
        // 150 ms must exceed the cooldown; the next click eats again, 10 plus 8 is 18.
        Thread.sleep(150);
        rightClick(p);
        assertEquals(18, p.getFoodLevel());
        // The quit event clears the cooldown, so an instant click eats: 18 plus 8 held at 20; the
        // player stays online.
        server.getPluginManager().callEvent(new PlayerQuitEvent(p));
        rightClick(p);
        assertEquals(20, p.getFoodLevel());
    }

    @Test
    void cancelsVanillaConsumeOfMappedFoodsOnly() {
        // Only COOKED_BEEF is among the plug-in's foods, so only its consume event may be
        // cancelled.
        for (Material m : List.of(COOKED_BEEF, CHORUS_FRUIT, STONE)) {
            PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(new ItemStack(m));
            server.getPluginManager().callEvent(event);
            assertEquals(m == COOKED_BEEF, event.isCancelled(), m.name());
        }
    }

    /** A player who eats COOKED_BEEF from hotbar slot 8. */
    private Player eatFromSlot8() {
        Player p = player(10, null, 0);
        // Holding slot 8 makes the swap visible, since the held slot is expected at 0 during it.
        p.getInventory().setHeldItemSlot(8);
        p.getInventory().setItem(8, new ItemStack(COOKED_BEEF, 2));
        rightClick(p);
        return p;
    }

    @Test
    void swapsTheHeldSlotToCutTheAnimation() {
        Player p = eatFromSlot8();
        // After one tick the held slot is 0, after a second it is back at 8.
        server.getScheduler().tick(1);
        assertEquals(0, p.getInventory().getHeldItemSlot());
        server.getScheduler().tick(1);
        assertEquals(8, p.getInventory().getHeldItemSlot());

        Player picker = eatFromSlot8();
        server.getScheduler().tick(1);
        // A slot the player picks mid-swap is kept rather than forced back to 8.
        picker.getInventory().setHeldItemSlot(3);
        server.getScheduler().tick(1);
        assertEquals(3, picker.getInventory().getHeldItemSlot());

        // Eating from the off hand must not move the held slot, and a player who quit and went
        // offline must not be swapped; both are checked after one tick.
        Player offHand = player(10, null, 0);
        offHand.getInventory().setItemInOffHand(new ItemStack(BREAD, 2));
        rightClick(offHand);
        Player gone = eatFromSlot8();
        server.getPluginManager().callEvent(new PlayerQuitEvent(gone));
        gone.setOnline(false);
        server.getScheduler().tick(1);
        assertEquals(0, offHand.getInventory().getHeldItemSlot());
        assertEquals(8, gone.getInventory().getHeldItemSlot());
    }

    @Test
    void leavesABowlInTheInventoryOrOnTheGroundButNoneInCreative() {
        Player p = player(10, MUSHROOM_STEW, 2);
        rightClick(p);
        // The stack of two drops to one and the bowl goes to the first empty slot, 1.
        assertEquals(1, p.getInventory().getItem(0).getAmount());
        assertEquals(BOWL, p.getInventory().getItem(1).getType());

        Player full = player(10, MUSHROOM_STEW, 2);
        // Every slot but 0 gets a full stone stack, so the bowl cannot fit and must be dropped
        // into the world.
        for (int i = 1; i < full.getInventory().getSize(); i++) {
            full.getInventory().setItem(i, new ItemStack(STONE, PlayerInventory.MAX_STACK));
        }
        rightClick(full);
        assertEquals(BOWL, full.getWorld().getDropped().get(0).getType());

        Player creative = player(10, MUSHROOM_STEW, 2);
        creative.setGameMode(GameMode.CREATIVE);
        rightClick(creative);
        // In creative the food still rises by 6, but the stew stays at 2 and no bowl appears.
        assertEquals(16, creative.getFoodLevel());
        assertEquals(2, creative.getInventory().getItem(0).getAmount());
        assertNull(creative.getInventory().getItem(1));
    }
}
