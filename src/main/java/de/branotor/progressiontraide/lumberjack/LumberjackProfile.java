/*
 * Loads lumberjack.yml from the data folder, copying the bundled default first if it is absent,
 * and turns its workstation section into one WorkstationType that type() returns until the next
 * reload. parse reads the display, marker, villager, recipe and trade settings in that order. A
 * missing workstation, villager, recipe or ingredients section, or a shape without three rows,
 * logs a warning and yields null; enabled: false yields null silently. Trade entries go through
 * static helpers that accept several key spellings and fall back to defaults instead of throwing.
 */
package de.branotor.progressiontraide.lumberjack;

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

public final class LumberjackProfile {

    private final Main plugin;
    private final File file;
    /**
     * Null until reload() runs, and null again whenever parse rejects or disables the workstation.
     */
    private WorkstationType type;

    public LumberjackProfile(Main plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "lumberjack.yml");
    }

    /**
     * Each call rereads the file and replaces the previous type, so type() gives nothing useful
     * before the first call.
     */
    public void reload() {
        if (!file.exists()) plugin.saveResource("lumberjack.yml", false);
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        this.type = parse(cfg);
    }

    public WorkstationType type() { return type; }

    private WorkstationType parse(YamlConfiguration yml) {
        ConfigurationSection ws = yml.getConfigurationSection("workstation");
        if (ws == null) {
            plugin.getLogger().warning("[Lumberjack] workstation fehlt in lumberjack.yml");
            return null;
        }

        // enabled defaults to true, so only an explicit false turns the workstation off, and that
        // case logs no warning.
        if (!ws.getBoolean("enabled", true)) return null;

        String id = ws.getString("id", "steinsaege");
        String display = ws.getString("display-name", "§7Steinsäge");
        int cmd = ws.getInt("custom-model-data", 0);

        Material output = parseMaterial(ws.getString("output.material", "STONECUTTER"));
        // An unknown or missing material name falls back to STONECUTTER instead of failing.
        if (output == null) output = Material.STONECUTTER;

        // Marker defaults used when there is no marker section; unknown instrument or note names
        // also fall back to these values through parseEnum.
        Instrument inst = Instrument.BASS_GUITAR;
        Note.Tone tone = Note.Tone.C;
        int octave = 1;

        ConfigurationSection marker = ws.getConfigurationSection("marker");
        if (marker != null) {
            inst = parseEnum(marker.getString("instrument", "BASS_GUITAR"), Instrument.class, Instrument.BASS_GUITAR);
            tone = parseEnum(marker.getString("note", "C"), Note.Tone.class, Note.Tone.C);
            octave = marker.getInt("octave", 1);
        } else if (output == Material.NOTE_BLOCK) {
            // Only a warning: parsing goes on with the default marker values.
            plugin.getLogger().warning("[Lumberjack] marker fehlt, aber output ist NOTE_BLOCK");
        }

        ConfigurationSection vill = ws.getConfigurationSection("villager");
        if (vill == null) {
            plugin.getLogger().warning("[Lumberjack] workstation.villager fehlt");
            return null;
        }

        // An unresolved profession falls back to the fletcher key; prof stays null only if that
        // lookup fails as well.
        var prof = parseProfession(vill.getString("profession", "minecraft:fletcher"), "minecraft:fletcher");
        String vname = vill.getString("name", "§7Steinsäger");
        double range = vill.getDouble("range", 4.5);
        boolean lockAi = vill.getBoolean("lock-ai", true);

        ConfigurationSection rec = ws.getConfigurationSection("recipe");
        if (rec == null) {
            plugin.getLogger().warning("[Lumberjack] workstation.recipe fehlt");
            return null;
        }

        // getStringList gives an empty list when shape is absent, which then fails the row-count
        // check.
        List<String> shapeList = rec.getStringList("shape");
        // Only the row count is checked here, not the row lengths.
        if (shapeList.size() != 3) {
            plugin.getLogger().warning("[Lumberjack] recipe.shape muss 3 Zeilen haben");
            return null;
        }
        String[] shape = shapeList.toArray(String[]::new);

        ConfigurationSection ing = rec.getConfigurationSection("ingredients");
        if (ing == null) {
            plugin.getLogger().warning("[Lumberjack] recipe.ingredients fehlt");
            return null;
        }

        // Missing S or P keys default to STONE and to any plank; ingredient keys other than S and
        // P are not read.
        var defS = parseIngredient(Objects.requireNonNullElse(ing.getString("S"), "STONE"));
        var defP = parseIngredient(Objects.requireNonNullElse(ing.getString("P"), "PLANKS_ANY"));

        // 12000 ticks (10 minutes at 20 ticks per second) is kept when there is no trades section,
        // and the trade list then stays empty.
        long restockTicks = 12000L;
        List<WorkstationType.TradeDef> trades = new ArrayList<>();
        ConfigurationSection tradesSec = ws.getConfigurationSection("trades");
        if (tradesSec != null) {
            // Sell entries come before buy entries in the resulting list.
            restockTicks = parseRestockTicks(tradesSec);
            trades.addAll(readTradeList(tradesSec.getMapList("sell"), WorkstationType.TradeDef.Direction.SELL));
            trades.addAll(readTradeList(tradesSec.getMapList("buy"), WorkstationType.TradeDef.Direction.BUY));
        }

        return new WorkstationType(
                id, display, cmd,
                output, inst, tone, octave,
                prof, vname, range, lockAi,
                shape, defS, defP,
                restockTicks,
                trades,
                null
        );
    }

    /**
     * A restock subsection takes precedence over the flat restock-* keys; within either, a
     * non-negative ticks value wins over minutes and seconds. Example: minutes 2 and seconds 30
     * give 2*1200 + 30*20 = 3000 ticks, while ticks 0, or minutes 0 with seconds 0, both give 1.
     */
    private long parseRestockTicks(ConfigurationSection tradesSec) {
        ConfigurationSection r = tradesSec.getConfigurationSection("restock");
        long ticksDirect = -1;
        int minutes = 10; // default 10m
        int seconds = 0;
        if (r != null) {
            ticksDirect = r.getLong("ticks", -1);
            minutes = r.getInt("minutes", 10);
            seconds = r.getInt("seconds", 0);
        } else {
            ticksDirect = tradesSec.getLong("restock-ticks", -1);
            minutes = tradesSec.getInt("restock-minutes", 10);
            seconds = tradesSec.getInt("restock-seconds", 0);
        }
        if (ticksDirect >= 0) return Math.max(1L, ticksDirect);
        // Negative minutes or seconds count as zero; the product is computed in long, so large
        // minute counts do not overflow int.
        long ticks = Math.max(0, minutes) * 1200L + Math.max(0, seconds) * 20L;
        return Math.max(1L, ticks);
    }

    /**
     * Null entries and entries whose item can't be parsed are dropped silently. amount is raised
     * to at least 1, emeralds and villager-xp to at least 0, and a missing or non-positive
     * max-uses means Integer.MAX_VALUE. Example: {item: OAK_LOG, amount: 0, emeralds: -2,
     * max-uses: 0} gives amount 1, 0 emeralds and unlimited uses.
     */
    private List<WorkstationType.TradeDef> readTradeList(List<Map<?, ?>> list,
                                                         WorkstationType.TradeDef.Direction dir) {
        List<WorkstationType.TradeDef> out = new ArrayList<>();
        if (list == null) return out;
        for (Map<?, ?> m : list) {
            if (m == null) continue;
            var itemDef = parseTradeItem(m);
            if (itemDef == null) continue;
            int amount = asInt(m.get("amount"), 1);
            int emeralds = asInt(m.get("emeralds"), 1);
            var extra = parseExtra(m);
            int maxUses = asInt(m.get("max-uses"), Integer.MAX_VALUE);
            int villagerXp = asInt(m.get("villager-xp"), 1);
            out.add(new WorkstationType.TradeDef(dir, itemDef, Math.max(1, amount), Math.max(0, emeralds),
                    extra.itemDef, extra.amount, maxUses <= 0 ? Integer.MAX_VALUE : maxUses, Math.max(0, villagerXp)));
        }
        return out;
    }

    /**
     * Pairs an optional second trade item with its count; a null itemDef always comes with amount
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
     * Accepts extra-item plus extra-amount, an extra map parsed like a trade item (amount, else
     * extra-amount, else 1), or an extra scalar used as a material name; extra-item wins when both
     * keys are present. Example: extra: {item: STICK, amount: 3} gives STICK x3, and extra: STICK
     * gives STICK x1.
     */
    private static Extra parseExtra(Map<?, ?> m) {
        if (m == null) return new Extra(null, 0);

        String extraItemRaw = str(m.get("extra-item"));
        int extraAmount = asInt(m.get("extra-amount"), 1);

        Object extraObj = m.get("extra");
        if (extraItemRaw == null && extraObj != null) {
            if (extraObj instanceof Map<?, ?> map) {
                var def = parseTradeItem(map);
                int amt = asInt(map.get("amount"), asInt(map.get("extra-amount"), 1));
                return new Extra(def, def == null ? 0 : Math.max(1, amt));
            }
            // A non-map extra value becomes text and is then handled like extra-item, so it can
            // only name a material, not an enchant book.
            extraItemRaw = String.valueOf(extraObj);
        }

        if (extraItemRaw == null) return new Extra(null, 0);

        Material mat = parseMaterial(extraItemRaw);
        // An unknown material drops only the extra item, not the whole trade.
        if (mat == null) return new Extra(null, 0);

        var def = new WorkstationType.TradeItemDef(WorkstationType.TradeItemDef.Kind.MATERIAL, mat, null, 0);
        return new Extra(def, Math.max(1, extraAmount));
    }

    /**
     * An explicit type picks the parser directly; an unrecognised type value is ignored and
     * detection goes on with the key checks below.
     */
    private static WorkstationType.TradeItemDef parseTradeItem(Map<?, ?> m) {
        if (m == null) return null;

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

        // Any enchant-related key tries the book parser first; if that gives null, for example for
        // an unknown enchant name, the entry is still tried as a material item.
        if (m.containsKey("enchant") || m.containsKey("enchant-type") || m.containsKey("enchantType")
                || m.containsKey("enchant_type") || m.containsKey("enchant_level") || m.containsKey("level")) {
            var book = parseEnchantBook(m);
            if (book != null) return book;
        }

        return parseMaterialItem(m);
    }

    private static WorkstationType.TradeItemDef parseMaterialItem(Map<?, ?> m) {
        // Only the item key is read; a missing or unknown name returns null, which makes
        // readTradeList skip the entry.
        String raw = str(m.get("item"));
        Material mat = parseMaterial(raw);
        if (mat == null) return null;
        return new WorkstationType.TradeItemDef(WorkstationType.TradeItemDef.Kind.MATERIAL, mat, null, 0);
    }

    private static WorkstationType.TradeItemDef parseEnchantBook(Map<?, ?> m) {
        // The first non-null of the four spellings is used; if that one is blank, no book is made
        // and the later keys are not tried.
        Object enchObj = firstNonNull(m.get("enchant"), m.get("enchant-type"), m.get("enchantType"), m.get("enchant_type"));
        String enchRaw = str(enchObj);
        if (enchRaw == null) return null;

        EnchantType enchantType;
        try {
            // Names are matched after trimming and upper-casing; any failure, such as an unknown
            // name, gives null.
            enchantType = EnchantType.valueOf(enchRaw.trim().toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return null;
        }

        Object lvlObj = firstNonNull(m.get("level"), m.get("enchant-level"), m.get("enchantLevel"), m.get("enchant_level"));
        // Level defaults to 1 and never drops below 1, so 0 or -3 become 1.
        int level = Math.max(1, asInt(lvlObj, 1));

        return new WorkstationType.TradeItemDef(WorkstationType.TradeItemDef.Kind.ENCHANT_BOOK, null, enchantType, level);
    }

    private static Object firstNonNull(Object... xs) {
        if (xs == null) return null;
        for (Object x : xs) if (x != null) return x;
        return null;
    }

    /**
     * Whitespace-only values count as absent, so they behave like a missing key.
     */
    private static String str(Object o) {
        if (o == null) return null;
        String s = String.valueOf(o);
        return s.isBlank() ? null : s;
    }

    /**
     * Numbers are truncated by intValue, so 2.9 gives 2; other values are parsed as decimal text,
     * and text such as "2.9" or "abc" gives the default.
     */
    private static int asInt(Object o, int def) {
        if (o == null) return def;
        if (o instanceof Number n) return n.intValue();
        try { return Integer.parseInt(String.valueOf(o)); } catch (Exception ignored) { return def; }
    }

    private static Material parseMaterial(String raw) {
        if (raw == null) return null;
        // Case and surrounding spaces are ignored, so " oak_log " matches OAK_LOG; an unknown name
        // gives null.
        try { return Material.valueOf(raw.trim().toUpperCase(Locale.ROOT)); }
        catch (Exception ignored) { return null; }
    }

    private static <E extends Enum<E>> E parseEnum(String raw, Class<E> enumClass, E fallback) {
        if (raw == null) return fallback;
        String key = raw.trim().toUpperCase(Locale.ROOT);
        try {
            return Enum.valueOf(enumClass, key);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static Villager.Profession parseProfession(String raw, String fallbackKey) {
        Villager.Profession p = getProfessionOrNull(raw);
        if (p != null) return p;
        return getProfessionOrNull(fallbackKey);
    }

    private static Villager.Profession getProfessionOrNull(String raw) {
        if (raw == null) return null;
        // Names without a namespace go under minecraft, so "Fletcher" becomes minecraft:fletcher;
        // fromString gives null for text it can't parse into a key.
        String s = raw.trim().toLowerCase(Locale.ROOT);
        NamespacedKey key = s.contains(":")
                ? NamespacedKey.fromString(s)
                : NamespacedKey.fromString("minecraft:" + s);
        if (key == null) return null;
        // The registry gives null for a key with no registered profession.
        return Registry.VILLAGER_PROFESSION.get(key);
    }

    /**
     * Only PLANKS_ANY is special. Any other name is read as a Material constant; an unknown name
     * gives a null material, and the recipe is then skipped with a warning.
     */
    private static WorkstationType.IngredientDef parseIngredient(String s) {
        // The match ignores case, so planks_any also selects the any-plank kind.
        if ("PLANKS_ANY".equalsIgnoreCase(s)) {
            return new WorkstationType.IngredientDef(WorkstationType.IngredientDef.Kind.PLANKS_ANY, null);
        }
        return new WorkstationType.IngredientDef(
                WorkstationType.IngredientDef.Kind.SINGLE,
                parseMaterial(s)
        );
    }
}
