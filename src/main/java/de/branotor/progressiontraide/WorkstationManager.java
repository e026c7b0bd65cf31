/*
 * Keeps the registry of custom workstation types built from the lumberjack, miner and enchanter
 * profiles, registers one shaped crafting recipe per type, and tracks placed workstation blocks in
 * the data store. A periodic tick pass checks each stored block and binds nearby villagers by
 * writing job and location keys into their persistent data, then applies the profession and name
 * and can disable AI. When a player interacts with a bound villager, the binding is checked again
 * against the store and the block, trades are rebuilt or refreshed on a per-villager restock
 * timer, and the merchant screen opens. Breaking a block releases its villagers. No type is found
 * until reloadAllAndRegisterRecipes has run.
 */
package de.branotor.progressiontraide;

import de.branotor.progressionapi.enchant.EnchantType;
import de.branotor.progressiontraide.enchanter.EnchanterProfile;
import de.branotor.progressiontraide.hook.ProgressionEnchantHook;
import de.branotor.progressiontraide.hook.ProgressionHook;
import de.branotor.progressiontraide.hook.ProgressionToolsHook;
import de.branotor.progressiontraide.lumberjack.LumberjackProfile;
import de.branotor.progressiontraide.miner.MinerProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Note;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.NoteBlock;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.persistence.PersistentDataType;

public final class WorkstationManager {

    /**
     * Used when a type's restockTicks is zero or negative; 12,000 server ticks.
     */
    private static final long DEFAULT_RESTOCK_TICKS = 12_000L;

    /**
     * Metadata key under which the store keeps the enchantment name chosen for a placed
     * workstation's random book trade.
     */
    private static final String META_RAND_BOOK = "rand_book";

    private final Main plugin;
    private final WorkstationDataStore store;

    private final ProgressionHook progression;
    private final ProgressionToolsHook tools;
    private final ProgressionEnchantHook enchant;

    private final LumberjackProfile lumberjack;
    private final MinerProfile miner;
    private final EnchanterProfile enchanter;

    /**
     * Type id to type, filled only by reloadAllAndRegisterRecipes; stored blocks and bound
     * villagers whose id is absent here are skipped by every lookup.
     */
    private final Map<String, WorkstationType> types = new HashMap<>();

    /**
     * Holds every recipe key this manager tried to register, including recipes skipped after their
     * key was added, so a reload removes all of them from the server.
     */
    private final Set<NamespacedKey> registeredRecipeKeys = new HashSet<>();

    /**
     * Villager persistent-data keys: the job key holds the type id, the ws key holds the
     * workstation location in wsKey format, and the trade-locked key holds the byte flag 1 set by
     * lockTrades.
     */
    private final NamespacedKey villagerKeyJob;
    private final NamespacedKey villagerKeyWs;
    private final NamespacedKey villagerKeyTradeLocked;

    /**
     * Restock timing per villager UUID, kept only in memory; it is cleared on reload, and a
     * villager's entry is removed when its workstation breaks.
     */
    private final Map<UUID, MerchantState> merchantStates = new HashMap<>();

    /**
     * Last enchantment name picked for each type id, so pickRandomBook can avoid repeating it on
     * the next pick.
     */
    private final Map<String, String> lastRandomByType = new HashMap<>();

    private final Random rng = new Random();

    public WorkstationManager(Main plugin,
                              WorkstationDataStore store,
                              ProgressionHook progression,
                              ProgressionToolsHook tools,
                              ProgressionEnchantHook enchant,
                              LumberjackProfile lumberjack,
                              MinerProfile miner,
                              EnchanterProfile enchanter) {
        this.plugin = plugin;
        this.store = store;

        this.progression = progression;
        this.tools = tools;
        this.enchant = enchant;

        this.lumberjack = lumberjack;
        this.miner = miner;
        this.enchanter = enchanter;

        this.villagerKeyJob = new NamespacedKey(plugin, "custom_job");
        this.villagerKeyWs = new NamespacedKey(plugin, "custom_ws");
        this.villagerKeyTradeLocked = new NamespacedKey(plugin, "trade_locked");
    }

    /**
     * Block material a type occupies. A type without outputMaterial falls back to a note block,
     * which is then identified by its instrument and note.
     */
    private Material outMat(WorkstationType type) {
        return (type.outputMaterial() != null) ? type.outputMaterial() : Material.NOTE_BLOCK;
    }

    public WorkstationType getType(String id) {
        return types.get(id);
    }

    /**
     * True only when both the job and the ws key are present; their values are not checked against
     * the registry or the store.
     */
    public boolean isCustomWorkstationVillager(Villager v) {
        return v.getPersistentDataContainer().has(villagerKeyJob, PersistentDataType.STRING)
                && v.getPersistentDataContainer().has(villagerKeyWs, PersistentDataType.STRING);
    }

    public String getWorkstationTypeId(Location loc) {
        return store.getTypeId(loc);
    }

    /**
     * Removes the previously registered recipes and clears the merchant timers and the types, then
     * rebuilds from the three profiles; a profile whose type is null is left out. The data store
     * and the random-book memory are left as they are.
     */
    public void reloadAllAndRegisterRecipes() {

        for (NamespacedKey k : registeredRecipeKeys) {
            Bukkit.removeRecipe(k);
        }
        registeredRecipeKeys.clear();
        merchantStates.clear();

        types.clear();

        WorkstationType baseLumberjack = lumberjack.type();
        WorkstationType baseMiner = miner.type();
        WorkstationType baseEnchanter = enchanter.type();

        if (baseLumberjack != null) addTypeAndRecipe(baseLumberjack);
        if (baseMiner != null) addTypeAndRecipe(baseMiner);
        if (baseEnchanter != null) addTypeAndRecipe(baseEnchanter);
    }

    private void addTypeAndRecipe(WorkstationType type) {
        types.put(type.id(), type);
        registerRecipe(type);
    }

    private void registerRecipe(WorkstationType type) {
        ItemStack result = WorkstationItem.create(plugin, type);
        // The key is derived from the type id, so re-registering the same type reuses the same
        // key.
        NamespacedKey key = new NamespacedKey(plugin, "craft_" + type.id());
        registeredRecipeKeys.add(key);

        String[] shape = type.recipeShape();

        // Exactly three rows are required; the length of each row is not checked here.
        if (shape == null || shape.length != 3) {
            plugin.getLogger().warning("Recipe '" + type.id() + "': recipeShape missing/invalid -> skip");
            return;
        }

        // Every non-space character in the shape must receive an ingredient below, or the recipe
        // is dropped.
        Set<Character> used = usedSymbols(shape);

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        recipe.shape(shape);

        Set<Character> provided = new HashSet<>();

        // Only S and P are handled; S accepts a single material only.
        if (used.contains('S')) {
            if (type.ingredientS() == null) {
                plugin.getLogger().warning("Recipe '" + type.id() + "': 'S' im shape aber ingredientS fehlt -> skip");
                return;
            }
            if (type.ingredientS().kind() != WorkstationType.IngredientDef.Kind.SINGLE) {
                plugin.getLogger().warning("Recipe '" + type.id() + "': ingredientS Kind nicht supported -> skip");
                return;
            }
            if (type.ingredientS().single() == null) {
                plugin.getLogger().warning("Recipe '" + type.id() + "': ingredientS Material null -> skip");
                return;
            }
            recipe.setIngredient('S', type.ingredientS().single());
            provided.add('S');
        }

        if (used.contains('P')) {
            if (type.ingredientP() == null) {
                plugin.getLogger().warning("Recipe '" + type.id() + "': 'P' im shape aber ingredientP fehlt -> skip");
                return;
            }
            // PLANKS_ANY lets any of the listed plank types fill a P slot.
            if (type.ingredientP().kind() == WorkstationType.IngredientDef.Kind.PLANKS_ANY) {
                recipe.setIngredient('P', new RecipeChoice.MaterialChoice(
                        Material.OAK_PLANKS,
                        Material.SPRUCE_PLANKS,
                        Material.BIRCH_PLANKS,
                        Material.JUNGLE_PLANKS,
                        Material.ACACIA_PLANKS,
                        Material.DARK_OAK_PLANKS,
                        Material.MANGROVE_PLANKS,
                        Material.CHERRY_PLANKS,
                        Material.CRIMSON_PLANKS,
                        Material.WARPED_PLANKS,
                        Material.BAMBOO_PLANKS
                ));
                provided.add('P');
            } else if (type.ingredientP().kind() == WorkstationType.IngredientDef.Kind.SINGLE) {
                if (type.ingredientP().single() == null) {
                    plugin.getLogger().warning("Recipe '" + type.id() + "': ingredientP Material null -> skip");
                    return;
                }
                recipe.setIngredient('P', type.ingredientP().single());
                provided.add('P');
            } else {
                plugin.getLogger().warning("Recipe '" + type.id() + "': ingredientP Kind nicht supported -> skip");
                return;
            }
        }

        // Catches any other symbol; for example, a row "SXS" leaves X unprovided, so the recipe is
        // skipped.
        if (!provided.containsAll(used)) {
            plugin.getLogger().warning("Recipe '" + type.id() + "': nicht alle Symbole haben Ingredients -> skip");
            return;
        }

        // Removing any recipe already registered under this key first keeps addRecipe from
        // colliding with it.
        Bukkit.removeRecipe(key);
        Bukkit.addRecipe(recipe);
    }

    /**
     * Collects each non-space character from the rows and skips null rows; for example, {"SPS","P
     * P","SPS"} gives {S, P}.
     */
    private static Set<Character> usedSymbols(String[] shape) {
        Set<Character> out = new HashSet<>();
        for (String row : shape) {
            if (row == null) continue;
            for (int i = 0; i < row.length(); i++) {
                char c = row.charAt(i);
                if (c != ' ') out.add(c);
            }
        }
        return out;
    }

    /**
     * Sets the block without physics updates, stamps the note-block marker where it applies,
     * records the type in the store, chooses or clears the random book, and then saves the store
     * once.
     */
    public void placeWorkstation(Location loc, WorkstationType type) {
        Block block = loc.getBlock();
        Material want = outMat(type);

        if (block.getType() != want) {
            block.setType(want, false);
        }

        // Instrument and note mark the type; the tick pass skips any note block whose marker no
        // longer matches. Powered is forced off.
        if (want == Material.NOTE_BLOCK) {
            BlockData data = block.getBlockData();
            if (data instanceof NoteBlock nb) {
                nb.setInstrument(type.markerInstrument());
                nb.setNote(Note.natural(type.markerOctave(), type.markerTone()));
                nb.setPowered(false);
                block.setBlockData(nb, false);
            }
        }

        store.put(loc, type.id());

        // A missing or disabled random book clears any earlier choice at this location. An enabled
        // book with an empty pool leaves the previous meta unchanged.
        if (type.randomBook() != null && type.randomBook().enabled()) {
            String chosen = pickRandomBook(type);
            if (chosen != null) {
                store.setMeta(loc, META_RAND_BOOK, chosen);
            }
        } else {
            store.setMeta(loc, META_RAND_BOOK, null);
        }

        store.save();
    }

    /**
     * Returns a uniformly random pool entry's name, or null when the book is disabled or the pool
     * is null or empty, and records the pick as the type's last.
     */
    private String pickRandomBook(WorkstationType type) {
        if (type.randomBook() == null || !type.randomBook().enabled()) return null;
        List<EnchantType> pool = type.randomBook().pool();
        if (pool == null || pool.isEmpty()) return null;

        String last = lastRandomByType.get(type.id());
        EnchantType pick = pool.get(rng.nextInt(pool.size()));

        // Try a few times to avoid repeating the previous pick for this type
        if (pool.size() > 1 && last != null) {
            // Makes up to 10 redraws, compared case-insensitively. With a two-entry pool a repeat
            // survives with probability 1/2048 and is then kept.
            int guard = 0;
            while (guard < 10 && pick.name().equalsIgnoreCase(last)) {
                pick = pool.get(rng.nextInt(pool.size()));
                guard++;
            }
        }

        lastRandomByType.put(type.id(), pick.name());
        return pick.name();
    }

    /**
     * The store entry is removed before villagers are touched. The villager scan covers a box of
     * at least 6 blocks around the block, widened to the largest workstation range, and releases
     * only villagers whose stored key matches this exact location.
     */
    public void breakWorkstation(Location loc) {
        store.remove(loc);
        store.save();

        double scan = 6.0;
        for (WorkstationType t : types.values()) scan = Math.max(scan, t.range());
        for (Entity e : loc.getWorld().getNearbyEntities(loc, scan, scan, scan)) {
            if (!(e instanceof Villager v)) continue;

            String ws = v.getPersistentDataContainer().get(villagerKeyWs, PersistentDataType.STRING);
            // The comparison uses the same string that tickAssignVillagers writes, so a villager
            // in range that is bound to a different block is left alone.
            if (ws == null || !ws.equals(wsKey(loc))) continue;

            // Dropping the timer makes any later binding restock on its first interaction.
            merchantStates.remove(v.getUniqueId());

            // Read before the keys are removed. Locked villagers keep their trades, name and
            // profession; all others lose their trades and name and become unemployed.
            boolean locked = isTradeLocked(v);

            v.getPersistentDataContainer().remove(villagerKeyJob);
            v.getPersistentDataContainer().remove(villagerKeyWs);

            // AI is restored for every released villager, including those frozen by lockAi.
            if (!v.hasAI()) {
                v.setAI(true);
            }

            if (!locked) {
                v.setRecipes(Collections.emptyList());
                v.setCustomName(null);
                v.setCustomNameVisible(false);
                // A failure while setting the profession is swallowed, so the scan still reaches
                // the remaining villagers.
                try { v.setProfession(Villager.Profession.NONE); } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Sets a persistent flag; nothing in this class clears it.
     */
    public void lockTrades(Villager v) {
        if (v == null) return;
        v.getPersistentDataContainer().set(villagerKeyTradeLocked, PersistentDataType.BYTE, (byte) 1);
    }

    /**
     * Counts a villager as locked when the flag is 1, its level is above 1, it has any experience,
     * or any current trade has been used. The level and experience reads are guarded, so a failure
     * in one falls through to the next check.
     */
    public boolean isTradeLocked(Villager v) {
        if (v == null) return false;

        Byte lockByte = v.getPersistentDataContainer().get(villagerKeyTradeLocked, PersistentDataType.BYTE);
        if (lockByte != null && lockByte == 1) return true;

        try {
            if (v.getVillagerLevel() > 1) return true;
        } catch (Throwable ignored) {}

        try {
            if (v.getVillagerExperience() > 0) return true;
        } catch (Throwable ignored) {}

        List<MerchantRecipe> recipes = v.getRecipes();
        if (recipes != null) {
            for (MerchantRecipe r : recipes) {
                if (r != null && r.getUses() > 0) return true;
            }
        }

        return false;
    }

    /**
     * Walks the binding chain: keys present, type registered, key parsed to a loaded world, the
     * store holding this type there, and the block having the right material. Any failed step
     * returns without opening the merchant.
     */
    public void handleTradeInteract(Player player, Villager villager) {
        if (player == null || villager == null) return;

        String jobId = villager.getPersistentDataContainer().get(villagerKeyJob, PersistentDataType.STRING);
        String wsStr = villager.getPersistentDataContainer().get(villagerKeyWs, PersistentDataType.STRING);
        if (jobId == null || wsStr == null) return;

        WorkstationType type = types.get(jobId);
        if (type == null) return;

        Location wsLoc = parseWsKey(wsStr);
        if (wsLoc == null) return;

        String storedType = store.getTypeId(wsLoc);
        if (storedType == null || !storedType.equals(jobId)) return;

        Material want = outMat(type);
        if (wsLoc.getBlock().getType() != want) return;

        // Profession, name and AI are applied again in case they changed after the tick pass bound
        // this villager.
        if (!Objects.equals(villager.getProfession(), type.villagerProfession())) {
            villager.setProfession(type.villagerProfession());
        }
        if (!Objects.equals(villager.getCustomName(), type.villagerName())) {
            villager.setCustomName(type.villagerName());
            villager.setCustomNameVisible(true);
        }
        if (type.lockAi() && villager.hasAI()) {
            villager.setAI(false);
        }

        // A new timer (0) or an elapsed one triggers a restock, and so does an empty trade list.
        // For example, with restockTicks 6000 and a restock at tick 1000, the next one happens on
        // the first interaction at tick 7000 or later.
        MerchantState state = getOrCreateStateForVillager(villager.getUniqueId(), type);
        long nowTick = currentServerTick();
        boolean locked = isTradeLocked(villager);

        if (state.nextRestockAtTick == 0L || nowTick >= state.nextRestockAtTick) {
            restock(villager, state, type, wsLoc, nowTick, locked);
        } else {
            if (villager.getRecipes() == null || villager.getRecipes().isEmpty()) {
                restock(villager, state, type, wsLoc, nowTick, locked);
            }
        }

        // The true flag forces the merchant screen open even if another player is already trading
        // with this villager.
        player.openMerchant(villager, true);
    }

    /**
     * Puts the random book trade first, when it is enabled and the stored name resolves, followed
     * by the type's fixed trades.
     */
    private List<WorkstationType.TradeDef> buildEffectiveTrades(WorkstationType type, Location wsLoc) {
        List<WorkstationType.TradeDef> out = new ArrayList<>();

        if (type.randomBook() != null && type.randomBook().enabled()) {

            // A location with no stored choice, for example one placed while the pool was empty,
            // gets a choice here, and the store is saved at once.
            String chosen = store.getMeta(wsLoc, META_RAND_BOOK);

            if (chosen == null) {
                chosen = pickRandomBook(type);
                if (chosen != null) {
                    store.setMeta(wsLoc, META_RAND_BOOK, chosen);
                    store.save();
                }
            }

            EnchantType ench = null;
            if (chosen != null) {
                // Names are matched to EnchantType constants without regard to case. An unknown
                // name drops only the book trade; the fixed trades remain.
                try {
                    ench = EnchantType.valueOf(chosen.trim().toUpperCase(Locale.ROOT));
                } catch (Exception ignored) {}
            }

            if (ench != null) {
                WorkstationType.RandomBookDef rb = type.randomBook();

                WorkstationType.TradeItemDef bookDef =
                        new WorkstationType.TradeItemDef(
                                WorkstationType.TradeItemDef.Kind.ENCHANT_BOOK,
                                null,
                                ench,
                                Math.max(1, rb.level())
                        );

                // Clamps the values: book level at least 1, costs and XP at least 0, and a maxUses
                // of 0 or below becomes Integer.MAX_VALUE.
                WorkstationType.TradeDef td =
                        new WorkstationType.TradeDef(
                                WorkstationType.TradeDef.Direction.BUY,
                                bookDef,
                                1,
                                Math.max(0, rb.emeralds()),
                                rb.extraItem(),
                                Math.max(0, rb.extraAmount()),
                                (rb.maxUses() > 0 ? rb.maxUses() : Integer.MAX_VALUE),
                                Math.max(0, rb.villagerXp())
                        );

                out.add(td);
            }
        }

        if (type.trades() != null) out.addAll(type.trades());
        return out;
    }

    /**
     * Uses the server tick counter. If that call fails, it falls back to wall-clock milliseconds
     * divided by 50, which matches 20 ticks per second.
     */
    private long currentServerTick() {
        try {
            return Bukkit.getCurrentTick();
        } catch (Throwable t) {
            return System.currentTimeMillis() / 50L;
        }
    }

    /**
     * When a villager's bound type changes, its timer resets to 0, so its next interaction
     * restocks.
     */
    private MerchantState getOrCreateStateForVillager(UUID villagerId, WorkstationType type) {
        MerchantState state = merchantStates.get(villagerId);
        if (state == null) {
            state = new MerchantState();
            merchantStates.put(villagerId, state);
        }
        if (!Objects.equals(state.typeId, type.id())) {
            state.typeId = type.id();
            state.nextRestockAtTick = 0L;
        }
        return state;
    }

    /**
     * A locked villager that already has trades only gets its use counters zeroed, keeping items
     * and prices. A locked villager without trades, and every unlocked one, gets freshly built
     * trades. In every case the next restock is scheduled.
     */
    private void restock(Villager villager, MerchantState state, WorkstationType type,
                         Location wsLoc, long nowTick, boolean locked) {

        // Locked villagers keep their existing trades; only their uses are reset
        if (locked) {
            List<MerchantRecipe> current = villager.getRecipes();
            if (current != null && !current.isEmpty()) {
                for (MerchantRecipe r : current) {
                    if (r == null) continue;
                    try {
                        r.setUses(0);
                    } catch (Throwable ignored) {}
                }
                villager.setRecipes(current);
            } else {
                List<WorkstationType.TradeDef> effective = buildEffectiveTrades(type, wsLoc);
                villager.setRecipes(VillagerTradeApplier.buildTrades(effective, enchant.api()));
            }
        } else {
            List<WorkstationType.TradeDef> effective = buildEffectiveTrades(type, wsLoc);
            villager.setRecipes(VillagerTradeApplier.buildTrades(effective, enchant.api()));
        }

        long ticks = type.restockTicks();
        // For example, restockTicks 0 at tick 500 sets the next restock to tick 12,500.
        if (ticks <= 0) ticks = DEFAULT_RESTOCK_TICKS;
        state.nextRestockAtTick = nowTick + ticks;
    }

    /**
     * Mutable per-villager timer; typeId detects a rebinding to a different type.
     */
    private static final class MerchantState {
        String typeId;
        long nextRestockAtTick;
    }

    /**
     * Refreshes the three hooks, then walks the stored workstations. Entries whose block material
     * no longer matches are removed from the store. Note blocks with a changed marker are skipped
     * but kept. The store is saved only when something was removed.
     */
    public void tickAssignVillagers() {

        progression.refresh();
        tools.refresh();
        enchant.refresh();

        boolean dirtyStore = false;

        for (WorkstationDataStore.StoredWorkstation stored : store.all()) {
            Location loc = stored.location();
            WorkstationType type = types.get(stored.typeId());
            // Stored entries whose type is absent from the registry stay in the store untouched.
            if (type == null) continue;

            Material want = outMat(type);

            if (loc.getBlock().getType() != want) {
                store.remove(loc);
                dirtyStore = true;
                continue;
            }

            if (want == Material.NOTE_BLOCK) {
                BlockData data = loc.getBlock().getBlockData();
                if (data instanceof NoteBlock nb) {
                    if (nb.getInstrument() != type.markerInstrument()
                            || nb.getNote().getTone() != type.markerTone()
                            || nb.getNote().getOctave() != type.markerOctave()) {
                        continue;
                    }
                }
            }

            // The range applies on all three axes, so the search area is a box.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, type.range(), type.range(), type.range())) {
                if (!(e instanceof Villager v)) continue;

                if (!v.isAdult()) continue;
                if (isTradeLocked(v)) continue;
                if (v.isTrading() || v.getTrader() != null) continue;

                String existingJob = v.getPersistentDataContainer().get(villagerKeyJob, PersistentDataType.STRING);
                String existingWs = v.getPersistentDataContainer().get(villagerKeyWs, PersistentDataType.STRING);
                // A villager already bound to this exact type and block passes and gets its
                // profession and name reapplied; a villager bound elsewhere is skipped.
                if (existingJob != null && existingWs != null) {
                    if (!existingJob.equals(type.id()) || !existingWs.equals(wsKey(loc))) continue;
                }

                v.getPersistentDataContainer().set(villagerKeyJob, PersistentDataType.STRING, type.id());
                v.getPersistentDataContainer().set(villagerKeyWs, PersistentDataType.STRING, wsKey(loc));

                if (!Objects.equals(v.getProfession(), type.villagerProfession())) {
                    v.setProfession(type.villagerProfession());
                }
                if (!Objects.equals(v.getCustomName(), type.villagerName())) {
                    v.setCustomName(type.villagerName());
                    v.setCustomNameVisible(true);
                }

                if (type.lockAi() && v.hasAI()) {
                    v.setAI(false);
                }

                // Stops after the first villager that gets bound, so each pass binds at most one
                // villager per workstation.
                break;
            }
        }

        if (dirtyStore) {
            store.save();
        }
    }

    /**
     * Produces world:x,y,z from block coordinates, for example world:10,64,-3; parseWsKey reverses
     * it.
     */
    private String wsKey(Location wsLoc) {
        return wsLoc.getWorld().getName() + ":" + wsLoc.getBlockX() + "," + wsLoc.getBlockY() + "," + wsLoc.getBlockZ();
    }

    /**
     * Returns null on a wrong part count, an unknown or unloaded world, or a non-integer
     * coordinate; a world name containing ':' splits into extra parts and also gives null.
     */
    private Location parseWsKey(String s) {
        try {
            String[] parts = s.split(":");
            if (parts.length != 2) return null;
            World world = Bukkit.getWorld(parts[0]);
            if (world == null) return null;
            String[] xyz = parts[1].split(",");
            if (xyz.length != 3) return null;
            int x = Integer.parseInt(xyz[0]);
            int y = Integer.parseInt(xyz[1]);
            int z = Integer.parseInt(xyz[2]);
            return new Location(world, x, y, z);
        } catch (Exception ex) {
            return null;
        }
    }
}
