/*
 * Turns enchanter.yml in the plugin data folder into one WorkstationType, first copying the
 * bundled default when the file is absent. reload reads the YAML and passes it to parse, which
 * walks the workstation section. A missing villager, recipe, shape or ingredients section logs a
 * warning and yields null, while visuals, trades and the random-book offer fall back to defaults.
 * Trade entries are loose maps resolved through readTradeList, parseTradeItem and parseExtra, and
 * static helpers coerce YAML values into ints, materials, enums and registry professions, turning
 * parse errors into fallbacks. type() returns whatever the last reload stored, so it is null
 * before the first reload and whenever the config is disabled or invalid.
 */
package de.branotor.progressiontraide.enchanter;

import de.branotor.progressionapi.enchant.EnchantType;
import de.branotor.progressiontraide.Main;
import de.branotor.progressiontraide.WorkstationType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Note;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Villager;

public final class EnchanterProfile {

    private final Main plugin;
    private final File file;

    /**
     * Null until reload runs, and reset to null when parse rejects or disables the workstation, so
     * readers of type() must handle null.
     */
    private WorkstationType type;

    public EnchanterProfile(Main plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "enchanter.yml");
    }

    /**
     * saveResource with false never overwrites an existing file, so user edits survive; each call
     * re-reads the file and replaces the previous type.
     */
    public void reload() {
        if (!file.exists()) {
            plugin.saveResource("enchanter.yml", false);
        }
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        this.type = parse(cfg);
    }

    public WorkstationType type() {
        return type;
    }

    private WorkstationType parse(YamlConfiguration yml) {
        ConfigurationSection ws = yml.getConfigurationSection("workstation");
        if (ws == null) {
            plugin.getLogger().warning("[Enchanter] workstation fehlt in enchanter.yml");
            return null;
        }

        // enabled
        if (!ws.getBoolean("enabled", true)) return null;

        String id = ws.getString("id", "enchantertrade");
        String display = ws.getString("display-name", "§dEnchant-Workstation");
        int cmd = ws.getInt("custom-model-data", 0);

        // An unknown output material name silently becomes ENCHANTING_TABLE, not null.
        Material output = parseMaterial(ws.getString("output.material", "ENCHANTING_TABLE"));
        if (output == null) output = Material.ENCHANTING_TABLE;

        // optional visuals
        Instrument inst = Instrument.CHIME;
        Note.Tone tone = Note.Tone.G;
        int octave = 1;
        // Without a marker section the visuals stay CHIME, G and octave 1; inside it, each bad
        // instrument or note name falls back on its own, and octave is passed on exactly as read.
        ConfigurationSection marker = ws.getConfigurationSection("marker");
        if (marker != null) {
            inst = parseEnum(marker.getString("instrument", "CHIME"), Instrument.class, Instrument.CHIME);
            tone = parseEnum(marker.getString("note", "G"), Note.Tone.class, Note.Tone.G);
            octave = marker.getInt("octave", 1);
        }

        ConfigurationSection vill = ws.getConfigurationSection("villager");
        if (vill == null) {
            plugin.getLogger().warning("[Enchanter] workstation.villager fehlt");
            return null;
        }

        // An unknown profession key falls back to minecraft:librarian through parseProfession.
        Villager.Profession prof = parseProfession(vill.getString("profession", "minecraft:librarian"), "minecraft:librarian");
        String vname = vill.getString("name", "§dEnchantTrade");
        double range = vill.getDouble("range", 4.5);
        boolean lockAi = vill.getBoolean("lock-ai", true);

        ConfigurationSection rec = ws.getConfigurationSection("recipe");
        if (rec == null) {
            plugin.getLogger().warning("[Enchanter] workstation.recipe fehlt");
            return null;
        }

        List<String> shapeList = rec.getStringList("shape");
        // Only the row count is checked here; the row strings are passed on unchanged.
        if (shapeList.size() != 3) {
            plugin.getLogger().warning("[Enchanter] recipe.shape muss 3 Zeilen haben");
            return null;
        }
        String[] shape = shapeList.toArray(new String[0]);

        ConfigurationSection ing = rec.getConfigurationSection("ingredients");
        if (ing == null) {
            plugin.getLogger().warning("[Enchanter] recipe.ingredients fehlt");
            return null;
        }
        // Only the symbols S and P are read; a missing key uses OBSIDIAN or BOOK, and an unknown
        // material still yields a SINGLE ingredient with a null material.
        WorkstationType.IngredientDef defS = parseIngredient(Objects.requireNonNullElse(ing.getString("S"), "OBSIDIAN"));
        WorkstationType.IngredientDef defP = parseIngredient(Objects.requireNonNullElse(ing.getString("P"), "BOOK"));

        // trades
        long restockTicks = 6000L;
        // Filled with all sell entries first and then all buy entries, so that order reaches
        // WorkstationType.
        List<WorkstationType.TradeDef> trades = new ArrayList<>();

        // optionaler Zufallsbuch-Trade
        WorkstationType.RandomBookDef randomBook = null;

        // Without a trades section the result keeps 6000 restock ticks, an empty trade list and a
        // null randomBook.
        ConfigurationSection tradesSec = ws.getConfigurationSection("trades");
        if (tradesSec != null) {
            // restock section or flat restock-ticks etc.
            restockTicks = parseRestockTicks(tradesSec);

            // sell = sold by villager
            trades.addAll(readTradeList(tradesSec.getMapList("sell"), WorkstationType.TradeDef.Direction.SELL));
            // buy = bought from player
            trades.addAll(readTradeList(tradesSec.getMapList("buy"), WorkstationType.TradeDef.Direction.BUY));

            // random-book
            ConfigurationSection rb = tradesSec.getConfigurationSection("random-book");
            if (rb != null) {
                boolean enabled = rb.getBoolean("enabled", false);

                List<EnchantType> pool = new ArrayList<>();
                List<String> rawPool = rb.getStringList("pool");
                // A missing or empty pool falls back to the five default enchant names.
                if (rawPool == null || rawPool.isEmpty()) {
                    // Default, wenn nichts gesetzt ist
                    rawPool = List.of("LUCKY_DROP", "MENDING", "TIMBER", "CAREFUL_HARVEST", "NACHWUCHS");
                }
                // Names that are not EnchantType constants are dropped silently; duplicates are
                // kept, so a name listed twice stays in the pool twice.
                for (String s : rawPool) {
                    if (s == null) continue;
                    try {
                        pool.add(EnchantType.valueOf(s.trim().toUpperCase(Locale.ROOT)));
                    } catch (Exception ignored) {}
                }
                // Level is raised to at least 1 and the emerald price to at least 0, e.g. level -3
                // becomes 1.
                int level = Math.max(1, rb.getInt("level", 1));
                int emeralds = Math.max(0, rb.getInt("emeralds", 10));

                // extra item
                WorkstationType.TradeItemDef extraItem = null;
                int extraAmount = 0;
                String extraItemRaw = rb.getString("extra-item", null);
                int extraAmtRaw = rb.getInt("extra-amount", 1);
                // The extra item is kept only when its name resolves to a Material; only then is
                // extra-amount raised to at least 1, otherwise the item stays null and the amount
                // 0.
                if (extraItemRaw != null && !extraItemRaw.isBlank()) {
                    Material m = parseMaterial(extraItemRaw);
                    if (m != null) {
                        extraItem = new WorkstationType.TradeItemDef(WorkstationType.TradeItemDef.Kind.MATERIAL, m, null, 0);
                        extraAmount = Math.max(1, extraAmtRaw);
                    }
                }

                // A max-uses of zero or below is treated as unlimited and stored as
                // Integer.MAX_VALUE.
                int maxUses = rb.getInt("max-uses", Integer.MAX_VALUE);
                int villagerXp = rb.getInt("villager-xp", 1);

                // An empty pool after parsing forces the offer off, even when enabled is true.
                if (pool.isEmpty()) enabled = false;
                randomBook = new WorkstationType.RandomBookDef(enabled, pool, level, emeralds, extraItem, extraAmount,
                        (maxUses <= 0 ? Integer.MAX_VALUE : maxUses), Math.max(0, villagerXp));
            }
        }

        return new WorkstationType(
                id, display, cmd,
                output,
                inst, tone, octave,
                prof, vname, range, lockAi,
                shape, defS, defP,
                restockTicks,
                trades,
                randomBook
        );
    }

    /**
     * Restock parsing supports:
     * - trades.restock.ticks / trades.restock.minutes / trades.restock.seconds
     * - trades.restock-ticks (flat) etc.
     * Default = 6000 ticks (5 Minuten)
     */
    private long parseRestockTicks(ConfigurationSection tradesSec) {
        // The nested restock section wins outright: when it exists, the flat restock-* keys are
        // never read.
        ConfigurationSection r = tradesSec.getConfigurationSection("restock");
        long ticksDirect = -1L;

        int minutes = 5;
        int seconds = 0;

        if (r != null) {
            ticksDirect = r.getLong("ticks", -1L);
            minutes = r.getInt("minutes", 5);
            seconds = r.getInt("seconds", 0);
        } else {
            ticksDirect = tradesSec.getLong("restock-ticks", -1L);
            minutes = tradesSec.getInt("restock-minutes", 5);
            seconds = tradesSec.getInt("restock-seconds", 0);
        }

        // An explicit ticks value of 0 or more overrides minutes and seconds; 0 is raised to 1.
        if (ticksDirect >= 0) return Math.max(1L, ticksDirect);

        // Negative parts count as 0; e.g. minutes 2 and seconds 30 give 2400 + 600 = 3000 ticks,
        // and the defaults give 5 × 1200 = 6000.
        long ticks = Math.max(0, minutes) * 1200L + Math.max(0, seconds) * 20L;
        return Math.max(1L, ticks); // 0 => mind. 1
    }

    /**
     * Converts each map of a sell or buy list into a TradeDef with the given direction; null maps
     * and entries whose item cannot be resolved are skipped without a warning.
     */
    private List<WorkstationType.TradeDef> readTradeList(List<Map<?, ?>> list, WorkstationType.TradeDef.Direction dir) {
        List<WorkstationType.TradeDef> out = new ArrayList<>();
        if (list == null) return out;

        for (Map<?, ?> m : list) {
            if (m == null) continue;

            WorkstationType.TradeItemDef itemDef = parseTradeItem(m);
            if (itemDef == null) continue;

            // Non-numeric values fall back to 1; the clamps below then raise amount to at least 1
            // and emeralds to at least 0.
            int amount = asInt(m.get("amount"), 1);
            int emeralds = asInt(m.get("emeralds"), 1);

            Extra extra = parseExtra(m);

            // The same zero-or-below-means-unlimited rule as the random-book offer applies here.
            int maxUses = asInt(m.get("max-uses"), Integer.MAX_VALUE);
            int villagerXp = asInt(m.get("villager-xp"), 1);

            out.add(new WorkstationType.TradeDef(
                    dir,
                    itemDef,
                    Math.max(1, amount),
                    Math.max(0, emeralds),
                    extra.itemDef,
                    extra.amount,
                    maxUses <= 0 ? Integer.MAX_VALUE : maxUses,
                    Math.max(0, villagerXp)
            ));
        }

        return out;
    }

    /**
     * Pairs an optional extra trade item with its amount; whenever itemDef is null the amount is
     * 0.
     */
    private static final class Extra {
        final WorkstationType.TradeItemDef itemDef;
        final int amount;
        private Extra(WorkstationType.TradeItemDef itemDef, int amount) {
            this.itemDef = itemDef;
            this.amount = amount;
        }
    }

    /**
     * A string extra-item key takes precedence; an extra key is only consulted when extra-item is
     * absent or blank.
     */
    private static Extra parseExtra(Map<?, ?> m) {
        // 1) extra-item / extra-amount (string + int)
        if (m == null) return new Extra(null, 0);

        String extraItemRaw = str(m.get("extra-item"));
        int extraAmount = asInt(m.get("extra-amount"), 1);

        // 2) extra: { ... } (Map)
        Object extraObj = m.get("extra");
        // A map-valued extra is parsed like a full trade item, so it may be an enchant book; its
        // amount comes from amount, then extra-amount, then 1.
        if (extraItemRaw == null && extraObj != null) {
            if (extraObj instanceof Map<?, ?> map) {
                WorkstationType.TradeItemDef def = parseTradeItem(map);
                // amount kann im Map stehen
                int amt = asInt(map.get("amount"), asInt(map.get("extra-amount"), 1));
                return new Extra(def, def == null ? 0 : Math.max(1, amt));
            } else {
                // extra: "MATERIAL" als Kurzform -> wird unten als Material geparst
                extraItemRaw = String.valueOf(extraObj);
            }
        }

        if (extraItemRaw == null) return new Extra(null, 0);

        // Kurzform: nur Material, unbekannte Namen ergeben kein Extra-Item
        Material mat = parseMaterial(extraItemRaw);
        if (mat == null) return new Extra(null, 0);

        WorkstationType.TradeItemDef def = new WorkstationType.TradeItemDef(WorkstationType.TradeItemDef.Kind.MATERIAL, mat, null, 0);
        return new Extra(def, Math.max(1, extraAmount));
    }

    private static WorkstationType.TradeItemDef parseTradeItem(Map<?, ?> m) {
        if (m == null) return null;

        // An explicit type selects the parser directly; any unrecognised type value falls through
        // to auto-detection.
        String typeRaw = str(m.get("type"));
        if (typeRaw != null) {
            String t = typeRaw.trim().toUpperCase(Locale.ROOT);
            if (t.equals("ENCHANT_BOOK") || t.equals("PROGRESSION_ENCHANT_BOOK") || t.equals("PE_BOOK")) {
                return parseEnchantBook(m);
            }
            if (t.equals("MATERIAL") || t.equals("ITEM") || t.equals("VANILLA")) {
                return parseMaterialItem(m);
            }
        }

        // Auto-Detect: wenn enchant/enchant-type/enchantType/enchant_type/enchant_level/level gesetzt ist => Enchant Book
        if (m.containsKey("enchant") || m.containsKey("enchant-type") || m.containsKey("enchantType")
                || m.containsKey("enchant_type") || m.containsKey("enchant_level") || m.containsKey("level")) {
            // level/enchant prüfen wir in parseEnchantBook; sonst Material
            WorkstationType.TradeItemDef book = parseEnchantBook(m);
            // When an enchant-looking entry has no valid enchant name, e.g. only level: 2 with
            // item: BOOK, detection falls back to the material path.
            if (book != null) return book;
        }

        return parseMaterialItem(m);
    }

    private static WorkstationType.TradeItemDef parseMaterialItem(Map<?, ?> m) {
        // Only the item key names a material; a missing, blank or unknown name returns null, which
        // callers treat as an unusable entry.
        String raw = str(m.get("item"));
        Material mat = parseMaterial(raw);
        if (mat == null) return null;
        return new WorkstationType.TradeItemDef(WorkstationType.TradeItemDef.Kind.MATERIAL, mat, null, 0);
    }

    private static WorkstationType.TradeItemDef parseEnchantBook(Map<?, ?> m) {
        // akzeptiere mehrere Key-Namen (kebab-case / camelCase / snake_case)
        Object enchObj = firstNonNull(m.get("enchant"), m.get("enchant-type"), m.get("enchantType"), m.get("enchant_type"));
        String enchRaw = str(enchObj);
        // No usable enchant name under any of the four spellings means no book, so callers may try
        // another interpretation.
        if (enchRaw == null) return null;

        EnchantType enchantType;
        try {
            enchantType = EnchantType.valueOf(enchRaw.trim().toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return null;
        }

        // The level is taken from the first present of four spellings; a non-numeric value becomes
        // 1 and anything below 1 is raised to 1.
        Object lvlObj = firstNonNull(m.get("level"), m.get("enchant-level"), m.get("enchantLevel"), m.get("enchant_level"));
        int level = Math.max(1, asInt(lvlObj, 1));
        return new WorkstationType.TradeItemDef(WorkstationType.TradeItemDef.Kind.ENCHANT_BOOK, null, enchantType, level);
    }

    /**
     * Returns the first non-null argument in order, which gives the earlier key spellings
     * priority.
     */
    private static Object firstNonNull(Object... xs) {
        if (xs == null) return null;
        for (Object x : xs) {
            if (x != null) return x;
        }
        return null;
    }

    /**
     * Null and blank values both become null; other objects are stringified, so a YAML number 5
     * yields "5".
     */
    private static String str(Object o) {
        if (o == null) return null;
        String s = String.valueOf(o);
        return s.isBlank() ? null : s;
    }

    /**
     * Numbers are truncated by intValue, e.g. 2.9 gives 2, whereas the string "2.9" or " 3" fails
     * parseInt and gives def.
     */
    private static int asInt(Object o, int def) {
        if (o == null) return def;
        if (o instanceof Number n) return n.intValue();
        try {
            return Integer.parseInt(String.valueOf(o));
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Trims and upper-cases before lookup, so " oak_planks" resolves to OAK_PLANKS; any unknown
     * name yields null.
     */
    private static Material parseMaterial(String raw) {
        if (raw == null) return null;
        try {
            return Material.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same normalisation as parseMaterial, but any failure returns the given fallback instead of
     * null.
     */
    private static <E extends Enum<E>> E parseEnum(String raw, Class<E> enumClass, E fallback) {
        if (raw == null) return fallback;
        String key = raw.trim().toUpperCase(Locale.ROOT);
        try {
            return Enum.valueOf(enumClass, key);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Returns null only if neither the configured key nor the fallback key is in the registry.
     */
    private static Villager.Profession parseProfession(String raw, String fallbackKey) {
        Villager.Profession p = getProfessionOrNull(raw);
        if (p != null) return p;
        return getProfessionOrNull(fallbackKey);
    }

    private static Villager.Profession getProfessionOrNull(String raw) {
        if (raw == null) return null;
        String s = raw.trim().toLowerCase(Locale.ROOT);
        // Bare names get the minecraft namespace, so "Cleric" is looked up as minecraft:cleric; a
        // key that fromString rejects makes this return null.
        NamespacedKey key = s.contains(":") ? NamespacedKey.fromString(s) : NamespacedKey.fromString("minecraft:" + s);
        if (key == null) return null;
        return Registry.VILLAGER_PROFESSION.get(key);
    }

    private static WorkstationType.IngredientDef parseIngredient(String s) {
        // PLANKS_ANY is matched case-insensitively; any other string becomes a SINGLE ingredient
        // whose material may be null.
        if ("PLANKS_ANY".equalsIgnoreCase(s)) return new WorkstationType.IngredientDef(WorkstationType.IngredientDef.Kind.PLANKS_ANY, null);
        return new WorkstationType.IngredientDef(WorkstationType.IngredientDef.Kind.SINGLE, parseMaterial(s));
    }
}
