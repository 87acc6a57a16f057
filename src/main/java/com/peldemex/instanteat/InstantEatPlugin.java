/*
 * Makes the listed foods take effect at once on right-click, instead of through the held eating
 * action. Static tables built when the class loads resolve only the material and potion names the
 * running server knows, and each name they skip is added to a warnings list that onEnable logs.
 * onInteract filters the click, checks hunger, claims a per-player cooldown and cancels the event.
 * It then applies food, saturation and effects, removes one item while leaving any container
 * behind, and schedules a two-tick hotbar slot swap. onConsume cancels vanilla consumption of
 * mapped foods, and lastEatNanos holds the cooldown state, cleared on quit and on disable.
 */
package com.peldemex.instanteat;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SuspiciousStewMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * The plugin is also its own event listener, and onEnable registers it with itself.
 */
public final class InstantEatPlugin extends JavaPlugin implements Listener {

    // ── Cross-version material resolution ────────────────────────────
    private static final List<String> INIT_WARNINGS = new ArrayList<>();

    /**
     * Returns null for any name the server's Material enum lacks, so every table is built only
     * from names that resolve on this version.
     */
    private static Material mat(String name) {
        return Material.getMaterial(name);
    }

    /**
     * Register a FoodData entry by material name.
     * Skips materials that don't exist on the current server
     * version and records a warning for them.
     */
    private static void reg(Map<Material, FoodData> map, String name,
                             FoodData data) {
        // An unknown food is left out of the map entirely, so onInteract treats it like any
        // non-food item.
        Material m = mat(name);
        if (m != null) {
            map.put(m, data);
        } else {
            INIT_WARNINGS.add("Skipped unknown material: " + name);
        }
    }

    /** Register a remainder mapping (e.g. stew → bowl). */
    private static void regRemainder(Map<Material, Material> map,
                                      String food, String container) {
        // Both names must resolve for the mapping to be stored; if both fail, two separate
        // warnings are recorded.
        Material f = mat(food);
        Material c = mat(container);
        if (f != null && c != null) {
            map.put(f, c);
        } else {
            if (f == null) INIT_WARNINGS.add(
                    "Skipped unknown remainder food: " + food);
            if (c == null) INIT_WARNINGS.add(
                    "Skipped unknown remainder container: " + container);
        }
    }

    /** Register the blocks a food is planted on, leaving out unknown names. */
    private static void regPlant(Map<Material, Set<Material>> map,
                                  String food, String... blocks) {
        // An unknown food is dropped without a warning, and unknown block names are simply left
        // out, so a food can end up with an empty block set.
        Material f = mat(food);
        if (f == null) return;
        Set<Material> set = new HashSet<>();
        for (String b : blocks) {
            Material m = mat(b);
            if (m != null) set.add(m);
        }
        map.put(f, set);
    }

    /** Resolve potion effect type with fallback names. */
    private static PotionEffectType pt(String... names) {
        // Names are tried in order and the first that resolves wins, e.g. NAUSEA before CONFUSION;
        // a null result later makes fx produce no effect.
        for (String name : names) {
            PotionEffectType t = PotionEffectType.getByName(name);
            if (t != null) return t;
        }
        INIT_WARNINGS.add("Could not resolve PotionEffectType: "
                + Arrays.toString(names));
        return null;
    }

    // ── Food metadata ────────────────────────────────────────────────
    private static final class FoodData {
        /**
         * Added to the player's food level, capped at 20.
         */
        final int nutrition;
        /**
         * Scales the saturation gain, which is nutrition × satMod × 2.
         */
        final float satMod;
        /**
         * When true, the food can be eaten even at a full food level of 20.
         */
        final boolean canAlwaysEat;
        final List<ProbEffect> effects;

        FoodData(int n, float s, boolean a, List<ProbEffect> e) {
            nutrition = n; satMod = s; canAlwaysEat = a; effects = e;
        }

        /**
         * Null entries from unresolved effect types are filtered out, so a food keeps its hunger
         * values even when its effects cannot be built.
         */
        static FoodData of(int n, float s, ProbEffect... fx) {
            List<ProbEffect> list = new ArrayList<>();
            for (ProbEffect p : fx) if (p != null) list.add(p);
            return new FoodData(n, s, false,
                    Collections.unmodifiableList(list));
        }

        /**
         * Same filtering as of, but marks the food as edible at full hunger.
         */
        static FoodData always(int n, float s, ProbEffect... fx) {
            List<ProbEffect> list = new ArrayList<>();
            for (ProbEffect p : fx) if (p != null) list.add(p);
            return new FoodData(n, s, true,
                    Collections.unmodifiableList(list));
        }

        /** Null-safe effect factory — skips if type is unresolved. */
        static ProbEffect fx(PotionEffectType t, int amp, int ticks,
                              float prob) {
            // Returning null lets the factories drop the effect instead of building a PotionEffect
            // with no type.
            if (t == null) return null;
            // PotionEffect takes duration before amplifier, so the arguments are swapped here; an
            // amp of 0 is level I, and 600 ticks is 30 seconds at 20 ticks per second.
            return new ProbEffect(new PotionEffect(t, ticks, amp), prob);
        }
    }

    private static final class ProbEffect {
        final PotionEffect effect;
        /**
         * Compared with a nextFloat roll in [0, 1), so 1.00 always applies and 0.30 applies about
         * three times in ten.
         */
        final float probability;
        ProbEffect(PotionEffect e, float p) { effect = e; probability = p; }
    }

    // ── Material references (cross-version safe) ─────────────────────
    private static final Material MILK_BUCKET = mat("MILK_BUCKET");
    /**
     * These may be null on servers without the item, which is why applyFoodEffects checks for null
     * before comparing.
     */
    private static final Material HONEY_BOTTLE = mat("HONEY_BOTTLE");
    private static final Material SUSPICIOUS_STEW = mat("SUSPICIOUS_STEW");

    /**
     * Foods in this set bypass both handlers and are left entirely to vanilla.
     */
    private static final Set<Material> SKIP;
    static {
        Set<Material> skip = new HashSet<>();
        Material chorus = mat("CHORUS_FRUIT");
        if (chorus != null) skip.add(chorus);
        SKIP = Collections.unmodifiableSet(skip);
    }

    /** A right-click on one of these blocks plants the food, so vanilla is left to do it. */
    private static final Map<Material, Set<Material>> PLANT_ON;
    static {
        // Keyed by the food; a right-click on any block in that food's set is left to vanilla so
        // it can plant the food.
        Map<Material, Set<Material>> plant = new EnumMap<>(Material.class);
        regPlant(plant, "CARROT", "FARMLAND");
        regPlant(plant, "POTATO", "FARMLAND");
        // Every block name that fails to resolve on this server is dropped from the set.
        regPlant(plant, "SWEET_BERRIES", "GRASS_BLOCK", "DIRT", "COARSE_DIRT",
                "PODZOL", "MYCELIUM", "ROOTED_DIRT", "MOSS_BLOCK", "MUD",
                "MUDDY_MANGROVE_ROOTS", "FARMLAND");
        PLANT_ON = Collections.unmodifiableMap(plant);
    }

    private static final Map<Material, Material> REMAINDER_MAP;
    private static final Map<Material, FoodData> FOOD_MAP;
    static {
        // ── Remainder items (bowls, glass bottles, buckets) ──
        Map<Material, Material> rm = new EnumMap<>(Material.class);
        // Maps an eaten food to the empty container the player gets back.
        regRemainder(rm, "MUSHROOM_STEW", "BOWL");
        regRemainder(rm, "RABBIT_STEW", "BOWL");
        regRemainder(rm, "BEETROOT_SOUP", "BOWL");
        regRemainder(rm, "SUSPICIOUS_STEW", "BOWL");
        regRemainder(rm, "HONEY_BOTTLE", "GLASS_BOTTLE");
        regRemainder(rm, "MILK_BUCKET", "BUCKET");
        REMAINDER_MAP = Collections.unmodifiableMap(rm);

        // ── Potion effect types (cross-version safe) ──
        PotionEffectType HUNGER = pt("HUNGER");
        PotionEffectType POISON = pt("POISON");
        // The second name is a fallback for servers that use a different effect name.
        PotionEffectType NAUSEA = pt("NAUSEA", "CONFUSION");
        PotionEffectType ABSORPTION = pt("ABSORPTION");
        PotionEffectType REGENERATION = pt("REGENERATION");
        // Same fallback lookup as NAUSEA.
        PotionEffectType RESISTANCE = pt(
                "RESISTANCE", "DAMAGE_RESISTANCE");
        PotionEffectType FIRE_RES = pt("FIRE_RESISTANCE");

        // ── Food map ──
        Map<Material, FoodData> fm = new EnumMap<>(Material.class);

        // Plain foods
        reg(fm, "APPLE",                FoodData.of(4, 0.3f));
        // Each entry gives nutrition first, then the saturation modifier.
        reg(fm, "BAKED_POTATO",         FoodData.of(5, 0.6f));
        reg(fm, "BEETROOT",             FoodData.of(1, 0.6f));
        reg(fm, "BEETROOT_SOUP",        FoodData.of(6, 0.6f));
        reg(fm, "BREAD",                FoodData.of(5, 0.6f));
        reg(fm, "CARROT",               FoodData.of(3, 0.6f));
        reg(fm, "COOKIE",               FoodData.of(2, 0.1f));
        reg(fm, "DRIED_KELP",           FoodData.of(1, 0.3f));
        reg(fm, "GLOW_BERRIES",         FoodData.of(2, 0.1f));
        reg(fm, "MELON_SLICE",          FoodData.of(2, 0.3f));
        reg(fm, "MUSHROOM_STEW",        FoodData.of(6, 0.6f));
        reg(fm, "POTATO",               FoodData.of(1, 0.3f));
        reg(fm, "PUMPKIN_PIE",          FoodData.of(8, 0.3f));
        reg(fm, "RABBIT_STEW",          FoodData.of(10, 0.6f));
        reg(fm, "SWEET_BERRIES",        FoodData.of(2, 0.1f));
        reg(fm, "TROPICAL_FISH",        FoodData.of(1, 0.1f));
        reg(fm, "HONEY_BOTTLE",         FoodData.of(6, 0.1f));

        // Raw meat and fish
        reg(fm, "BEEF",                 FoodData.of(3, 0.3f));
        reg(fm, "COD",                  FoodData.of(2, 0.1f));
        reg(fm, "MUTTON",               FoodData.of(2, 0.3f));
        reg(fm, "PORKCHOP",             FoodData.of(3, 0.3f));
        reg(fm, "RABBIT",               FoodData.of(3, 0.3f));
        reg(fm, "SALMON",               FoodData.of(2, 0.1f));

        // 2 hunger — raw chicken with 30 % hunger effect
        reg(fm, "CHICKEN", FoodData.of(2, 0.3f,
                FoodData.fx(HUNGER, 0, 600, 0.30f)));

        // 5-8 hunger
        reg(fm, "COOKED_BEEF",          FoodData.of(8, 0.8f));
        // The cooked meats use higher values than their raw forms registered above.
        reg(fm, "COOKED_CHICKEN",       FoodData.of(6, 0.6f));
        reg(fm, "COOKED_COD",           FoodData.of(5, 0.6f));
        reg(fm, "COOKED_MUTTON",        FoodData.of(6, 0.8f));
        reg(fm, "COOKED_PORKCHOP",      FoodData.of(8, 0.8f));
        reg(fm, "COOKED_RABBIT",        FoodData.of(5, 0.6f));
        reg(fm, "COOKED_SALMON",        FoodData.of(6, 0.8f));

        // 4 hunger — rotten flesh 80 % chance of hunger
        reg(fm, "ROTTEN_FLESH", FoodData.of(4, 0.1f,
                FoodData.fx(HUNGER, 0, 600, 0.80f)));

        // 2 hunger — poisonous potato 60 % chance of poison
        reg(fm, "POISONOUS_POTATO", FoodData.of(2, 0.3f,
                FoodData.fx(POISON, 0, 100, 0.60f)));

        // 2 hunger — spider eye always poisoned
        reg(fm, "SPIDER_EYE", FoodData.of(2, 0.8f,
                FoodData.fx(POISON, 0, 100, 1.00f)));

        // 1 hunger — pufferfish always: poison II × 1200 t,
        //   nausea I × 300 t, hunger III × 300 t
        reg(fm, "PUFFERFISH", FoodData.of(1, 0.1f,
                FoodData.fx(POISON, 1, 1200, 1.00f),
                FoodData.fx(NAUSEA, 0, 300, 1.00f),
                FoodData.fx(HUNGER, 2, 300, 1.00f)));

        // 6 hunger
        reg(fm, "GOLDEN_CARROT",        FoodData.of(6, 1.2f));

        // 4 hunger — always edible, absorption I + regen II
        reg(fm, "GOLDEN_APPLE", FoodData.always(4, 1.2f,
                FoodData.fx(ABSORPTION, 0, 2400, 1.00f),
                FoodData.fx(REGENERATION, 1, 100, 1.00f)));

        // 4 hunger — always edible, heavy effects
        reg(fm, "ENCHANTED_GOLDEN_APPLE", FoodData.always(4, 1.2f,
                FoodData.fx(ABSORPTION, 3, 2400, 1.00f),
                FoodData.fx(REGENERATION, 1, 400, 1.00f),
                FoodData.fx(RESISTANCE, 0, 6000, 1.00f),
                FoodData.fx(FIRE_RES, 0, 6000, 1.00f)));

        // Special foods — handled separately in applyFoodEffects
        reg(fm, "SUSPICIOUS_STEW",
                new FoodData(6, 0.6f, false, Collections.emptyList()));
        // Zero nutrition does not matter here, because applyFoodEffects returns before changing
        // hunger for milk.
        reg(fm, "MILK_BUCKET",
                new FoodData(0, 0, true, Collections.emptyList()));

        // Read-only after this point, so the maps can be shared by every event call.
        FOOD_MAP = Collections.unmodifiableMap(fm);
    }

    // ── State ────────────────────────────────────────────────────────
    private static final long COOLDOWN_NANOS =
            Duration.ofMillis(150).toNanos();

    /**
     * Per-player time of the last instant eat; compute on a ConcurrentHashMap runs atomically for
     * each key.
     */
    private final Map<UUID, Long> lastEatNanos = new ConcurrentHashMap<>();

    // ── Lifecycle ────────────────────────────────────────────────────
    @Override
    public void onEnable() {
        // Registers onInteract, onConsume and onQuit.
        getServer().getPluginManager().registerEvents(this, this);
        // Counts every skipped material, remainder and potion name recorded while the class
        // loaded.
        int skipped = INIT_WARNINGS.size();
        getLogger().info("InstantEat enabled on "
                + getServer().getVersion()
                + " | foods: " + FOOD_MAP.size()
                + (skipped > 0 ? " | skipped: " + skipped : ""));
        for (String w : INIT_WARNINGS) {
            getLogger().warning(w);
        }
    }

    @Override
    public void onDisable() {
        // Empties all cooldown state, so a re-enable starts with no player on cooldown.
        lastEatNanos.clear();
        getLogger().info("InstantEat disabled.");
    }

    // ── Main eat handler ─────────────────────────────────────────────
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent event) {
        // Left clicks and physical actions are ignored.
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR
                && action != Action.RIGHT_CLICK_BLOCK) return;

        // The event can fire once per hand, so both hands pass this check and the cooldown below
        // picks one of them.
        EquipmentSlot hand = event.getHand();
        if (hand != EquipmentSlot.HAND && hand != EquipmentSlot.OFF_HAND)
            return;

        Player player = event.getPlayer();
        // Spectators never eat here.
        if (player.getGameMode() == GameMode.SPECTATOR) return;

        ItemStack item = event.getItem();
        // An empty hand has no food to check.
        if (item == null || item.getType().isAir()) return;

        Material type = item.getType();
        // Skipped foods return before the event is touched, so vanilla handles them.
        if (SKIP.contains(type)) return;

        FoodData food = FOOD_MAP.get(type);
        // Items that are not food leave the event untouched.
        if (food == null) return;

        // Interactable block check
        if (action == Action.RIGHT_CLICK_BLOCK
                && event.getClickedBlock() != null
                && !player.isSneaking()
                && event.getClickedBlock().getType().isInteractable()) {
            // A usable block wins unless the player sneaks: clicking a chest while holding bread
            // opens the chest.
            return;
        }

        // Planting check, sneaking or not
        if (action == Action.RIGHT_CLICK_BLOCK
                && event.getClickedBlock() != null
                && PLANT_ON.getOrDefault(type, Collections.emptySet())
                        .contains(event.getClickedBlock().getType())) {
            // Planting wins even when sneaking: a carrot clicked on farmland is planted, not
            // eaten.
            return;
        }

        // Full-hunger check
        boolean canEat = player.getGameMode() == GameMode.CREATIVE
                || food.canAlwaysEat
                || player.getFoodLevel() < 20;
        // At food level 20 an ordinary food returns here without cancelling; creative players and
        // always-edible foods skip the check.
        if (!canEat) return;

        // Anti-spam cooldown — claim the cooldown atomically so only
        // one of the two hand events (HAND / OFF_HAND) actually eats.
        UUID uuid = player.getUniqueId();
        // A monotonic clock, so changes to the wall clock cannot break the cooldown.
        long now = System.nanoTime();
        // The lambda keeps the earlier time if it is under 150 ms old, so the result equals now
        // only for a click that is let through. For example, a second hand event 40 ms after the
        // first returns prev, and the eat is refused.
        boolean allowed = lastEatNanos.compute(uuid, (k, prev) -> {
            if (prev != null && now - prev < COOLDOWN_NANOS) {
                return prev;
            }
            return now;
        }) == now;

        if (!allowed) {
            // A refused click is still cancelled, so vanilla does not start eating during the
            // cooldown.
            event.setCancelled(true);
            return;
        }

        // Cancel original event so vanilla eating does not trigger
        event.setCancelled(true);

        // Apply hunger, saturation & potion effects
        applyFoodEffects(player, food, item);

        // Consume item (with remainder / meta-aware handling)
        consumeItemSafe(player, item, hand, player.getGameMode());

        // Cancel eating animation via slot swap
        scheduleAnimationReset(uuid, hand,
                player.getInventory().getHeldItemSlot());
    }

    // ── PlayerItemConsumeEvent (fallback) ────────────────────────────
    @EventHandler(priority = EventPriority.LOWEST)
    public void onConsume(PlayerItemConsumeEvent event) {
        // Cancels vanilla consumption of every mapped food that is not in SKIP, so a vanilla eat
        // that gets past onInteract never finishes.
        Material m = event.getItem().getType();
        if (FOOD_MAP.containsKey(m) && !SKIP.contains(m)) {
            event.setCancelled(true);
        }
    }

    // ── Cleanup ──────────────────────────────────────────────────────
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Drops the player's cooldown entry so the map does not grow with players who have left.
        lastEatNanos.remove(e.getPlayer().getUniqueId());
    }

    // ── Animation reset ──────────────────────────────────────────────
    private void scheduleAnimationReset(
            UUID uuid, EquipmentSlot hand, int originalSlot) {
        // Only the main hand gets the slot swap; an off-hand eat returns here.
        if (hand == EquipmentSlot.OFF_HAND) return;

        // Wraps at the end of the hotbar: slot 8 gives 0.
        int altSlot = (originalSlot + 1) % 9;

        // One tick later the player is moved away, but only if they are still on the original
        // slot.
        getServer().getScheduler().runTaskLater(this, () -> {
            Player p = getServer().getPlayer(uuid);
            if (p == null || !p.isOnline()) return;
            if (p.getInventory().getHeldItemSlot() == originalSlot) {
                p.getInventory().setHeldItemSlot(altSlot);
            }
        }, 1L);

        // One tick after that the player is moved back, but only if still on altSlot, so a slot
        // the player picked in between is kept.
        getServer().getScheduler().runTaskLater(this, () -> {
            Player p = getServer().getPlayer(uuid);
            if (p == null || !p.isOnline()) return;
            if (p.getInventory().getHeldItemSlot() == altSlot) {
                p.getInventory().setHeldItemSlot(originalSlot);
            }
        }, 2L);
    }

    // ── Food effects ─────────────────────────────────────────────────
    private static void applyFoodEffects(
            Player player, FoodData food, ItemStack item) {
        // Read from the stack as it was before consumeItemSafe changes it.
        Material type = item.getType();

        // Milk bucket — clear all potion effects
        if (MILK_BUCKET != null && type == MILK_BUCKET) {
            // Returning here leaves food level, saturation and exhaustion unchanged for milk.
            player.clearActivePotionEffects();
            return;
        }

        // Honey bottle — remove poison
        if (HONEY_BOTTLE != null && type == HONEY_BOTTLE) {
            // Unlike milk, honey goes on to the hunger gain below.
            player.removePotionEffect(PotionEffectType.POISON);
        }

        // Apply hunger & saturation
        int newFood = Math.min(20,
                player.getFoodLevel() + food.nutrition);
        // Saturation is capped at the new food level. Bread adds 5 × 0.6 × 2 = 6, so a current
        // saturation of 16 gives 22, capped at 20.
        float newSat = Math.min(newFood,
                player.getSaturation()
                        + food.nutrition * food.satMod * 2f);

        player.setFoodLevel(newFood);
        player.setSaturation(newSat);
        // Removes 0.3 exhaustion with a floor of 0, so the value never goes negative.
        player.setExhaustion(
                Math.max(0, player.getExhaustion() - 0.3f));

        // Suspicious stew — apply custom effects from meta
        if (SUSPICIOUS_STEW != null
                && type == SUSPICIOUS_STEW) {
            // The stew's effects come only from its meta; its FoodData effect list is empty, so
            // the roll loop is skipped.
            handleSuspiciousStewEffects(player, item);
            return;
        }

        // Apply food-specific probabilistic effects
        ThreadLocalRandom rng =
                ThreadLocalRandom.current();
        // Each effect is rolled on its own, so one food can give several effects or none.
        for (ProbEffect pe : food.effects) {
            // The true flag is the force argument, used when the player already has the effect.
            if (rng.nextFloat() < pe.probability) {
                player.addPotionEffect(pe.effect, true);
            }
        }
    }

    /** Reads the custom effects stored in a suspicious stew's meta and
     *  applies all of them (no probability roll). Falls back to
     *  reflection if the meta is not a SuspiciousStewMeta instance. */
    private static void handleSuspiciousStewEffects(
            Player player, ItemStack item) {
        // Any failure below is caught, so the hunger already applied stays and the eat goes on.
        try {
            ItemMeta meta = item.getItemMeta();
            // No meta means no custom effects to apply.
            if (meta == null) return;

            // Direct access through the typed meta interface.
            if (meta instanceof SuspiciousStewMeta) {
                // Every custom effect is applied, with no probability roll.
                SuspiciousStewMeta stewMeta =
                        (SuspiciousStewMeta) meta;
                for (PotionEffect effect
                        : stewMeta.getCustomEffects()) {
                    player.addPotionEffect(effect, true);
                }
                return;
            }

            // Fallback: look the class and method up reflectively.
            Class<?> stewClass = Class.forName(
                    "org.bukkit.inventory.meta.SuspiciousStewMeta");
            // Only objects that really are PotionEffect instances in the returned collection are
            // applied.
            if (stewClass.isInstance(meta)) {
                Method getEffects =
                        meta.getClass().getMethod("getCustomEffects");
                Object result = getEffects.invoke(meta);
                if (result instanceof Collection) {
                    for (Object obj : (Collection<?>) result) {
                        if (obj instanceof PotionEffect) {
                            player.addPotionEffect(
                                    (PotionEffect) obj, true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Not fatal — only logged at FINE level.
            getProvidingPlugin(InstantEatPlugin.class)
                    .getLogger()
                    .log(Level.FINE,
                            "Failed to apply suspicious stew custom effects",
                            ex);
        }
    }

    // ── Safe item consumption ────────────────────────────────────────
    private static void consumeItemSafe(
            Player player, ItemStack originalItem,
            EquipmentSlot hand, GameMode gm) {
        // Creative players keep the item, and no container is given.
        if (gm == GameMode.CREATIVE) return;

        // Null for foods with no container, such as bread.
        Material remainderType =
                REMAINDER_MAP.get(originalItem.getType());
        ItemStack remainder = remainderType != null
                ? new ItemStack(remainderType) : null;

        if (hand == EquipmentSlot.HAND) {
            // The held slot is read again here, and the live stack in it is changed, not the
            // event's item.
            int slot = player.getInventory()
                    .getHeldItemSlot();
            ItemStack stack =
                    player.getInventory().getItem(slot);
            if (stack == null || stack.getType().isAir()
                    || stack.getAmount() <= 0) return;

            // Example: a stack of 3 stews becomes 2, and one bowl goes to the inventory or is
            // dropped.
            if (stack.getAmount() > 1) {
                stack.setAmount(stack.getAmount() - 1);
                player.getInventory().setItem(slot, stack);
                if (remainder != null) {
                    giveOrDrop(player, remainder);
                }
            } else {
                // For the last item, the slot gets the container, or null when there is none,
                // which empties the slot.
                player.getInventory().setItem(
                        slot,
                        createRemainderWithMeta(
                                originalItem, remainder));
            }
        } else {
            // The off hand follows the same steps as the main hand, using the off-hand slot.
            ItemStack off = player.getInventory()
                    .getItemInOffHand();
            if (off == null || off.getType().isAir()
                    || off.getAmount() <= 0) return;

            if (off.getAmount() > 1) {
                off.setAmount(off.getAmount() - 1);
                player.getInventory()
                        .setItemInOffHand(off);
                if (remainder != null) {
                    giveOrDrop(player, remainder);
                }
            } else {
                player.getInventory()
                        .setItemInOffHand(
                                createRemainderWithMeta(
                                        originalItem, remainder));
            }
        }
    }

    /** Create the return item, preserving only the display name if the
     *  original had meta – all other meta (enchantments, lore, etc.)
     *  is not carried over to the container. */
    private static ItemStack createRemainderWithMeta(
            ItemStack consumed, ItemStack remainder) {
        // A null here clears the slot in consumeItemSafe.
        if (remainder == null) return null;
        // Without meta, the plain new container is used.
        if (!consumed.hasItemMeta()) return remainder;

        ItemMeta consumedMeta = consumed.getItemMeta();
        // The clone is edited, so the passed-in remainder stack is left as it is.
        ItemStack result = remainder.clone();
        ItemMeta resultMeta = result.getItemMeta();

        // Only the display name is copied; other meta stays behind.
        if (resultMeta != null && consumedMeta != null) {
            // Only copy the display name (custom name)
            if (consumedMeta.hasDisplayName()) {
                resultMeta.setDisplayName(
                        consumedMeta.getDisplayName());
                result.setItemMeta(resultMeta);
            }
        }
        return result;
    }

    private static void giveOrDrop(
            Player player, ItemStack item) {
        // addItem returns whatever did not fit, and each such stack is dropped at the player's
        // location.
        Map<Integer, ItemStack> leftovers =
                player.getInventory().addItem(item);
        for (ItemStack leftover : leftovers.values()) {
            player.getWorld().dropItemNaturally(
                    player.getLocation(), leftover);
        }
    }
}
