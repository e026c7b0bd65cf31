/*
 * Loads miner.yml from the plugin data folder, copying the bundled default first if it is absent,
 * and builds one WorkstationType from its workstation section, which callers read through type().
 * reload() must run before type() returns anything but null. parse() reads the workstation,
 * marker, villager, recipe and trades sections in that order and returns null when a required
 * section is missing, the shape is not three rows, or the workstation is disabled. Trade entries
 * arrive as raw maps and are read by static helpers that accept several key spellings, use
 * defaults for bad values, and skip entries whose item cannot be resolved.
 */
package de.branotor.progressiontraide.miner;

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

public final class MinerProfile {

  private final Main plugin;
  private final File file;

  /**
   * Null until reload() runs, and null again after a reload whose config is disabled or fails
   * validation, so callers of type() must handle null.
   */
  private WorkstationType type;

  public MinerProfile(Main plugin) {
    this.plugin = plugin;
    this.file = new File(plugin.getDataFolder(), "miner.yml");
  }

  public void reload() {
    // With replace set to false, saveResource copies the default only when no file exists, so
    // edits already on disk are kept.
    if (!file.exists()) plugin.saveResource("miner.yml", false);
    YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
    this.type = parse(cfg);
  }

  public WorkstationType type() { return type; }

  private WorkstationType parse(YamlConfiguration yml) {
    ConfigurationSection ws = yml.getConfigurationSection("workstation");
    if (ws == null) {
      plugin.getLogger().warning("[Miner] workstation fehlt in miner.yml");
      return null;
    }
    if (!ws.getBoolean("enabled", true)) return null;

    String id = ws.getString("id", "minertrade");
    String display = ws.getString("display-name", "§bMiner-Workstation");
    int cmd = ws.getInt("custom-model-data", 0);

    Material output = parseMaterial(ws.getString("output.material", "BLAST_FURNACE"));
    // An unknown material name makes parseMaterial return null, so a misspelled output gets the
    // same default as a missing key.
    if (output == null) output = Material.BLAST_FURNACE;

    Instrument inst = Instrument.BELL;
    Note.Tone tone = Note.Tone.E;
    int octave = 1;

    ConfigurationSection marker = ws.getConfigurationSection("marker");
    if (marker != null) {
      // Names are matched case-insensitively, and a bad name becomes BELL or E instead of failing
      // the load; the octave is not range-checked here.
      inst = parseEnum(marker.getString("instrument", "BELL"), Instrument.class, Instrument.BELL);
      tone = parseEnum(marker.getString("note", "E"), Note.Tone.class, Note.Tone.E);
      octave = marker.getInt("octave", 1);
    } else if (output == Material.NOTE_BLOCK) {
      // Only a warning; the defaults BELL, E and octave 1 are still used.
      plugin.getLogger().warning("[Miner] marker fehlt, aber output ist NOTE_BLOCK");
    }

    ConfigurationSection vill = ws.getConfigurationSection("villager");
    if (vill == null) {
      plugin.getLogger().warning("[Miner] workstation.villager fehlt");
      return null;
    }

    // The configured profession is tried first, then toolsmith; if neither resolves in the
    // registry, prof stays null and is passed on as null.
    Villager.Profession prof = parseProfession(vill.getString("profession", "minecraft:toolsmith"), "minecraft:toolsmith");
    String vname = vill.getString("name", "§bMinerTrade");
    double range = vill.getDouble("range", 4.5);
    boolean lockAi = vill.getBoolean("lock-ai", true);

    ConfigurationSection rec = ws.getConfigurationSection("recipe");
    if (rec == null) {
      plugin.getLogger().warning("[Miner] workstation.recipe fehlt");
      return null;
    }

    List<String> shapeList = rec.getStringList("shape");
    // Only the row count is checked here, not the length of each row.
    if (shapeList.size() != 3) {
      plugin.getLogger().warning("[Miner] recipe.shape muss 3 Zeilen haben");
      return null;
    }
    String[] shape = shapeList.toArray(new String[0]);

    ConfigurationSection ing = rec.getConfigurationSection("ingredients");
    if (ing == null) {
      plugin.getLogger().warning("[Miner] recipe.ingredients fehlt");
      return null;
    }

    // Missing S or P keys default to STONE and IRON_INGOT; an unknown name still yields a SINGLE
    // ingredient, but with a null material.
    WorkstationType.IngredientDef defS =
        parseIngredient(Objects.requireNonNullElse(ing.getString("S"), "STONE"));
    WorkstationType.IngredientDef defP =
        parseIngredient(Objects.requireNonNullElse(ing.getString("P"), "IRON_INGOT"));

    // 600 ticks, which is 30 seconds at 20 ticks per second; this value is kept when there is no
    // trades section.
    long restockTicks = 20L * 30;
    List<WorkstationType.TradeDef> trades = new ArrayList<>();

    ConfigurationSection tradesSec = ws.getConfigurationSection("trades");
    if (tradesSec != null) {
      restockTicks = parseRestockTicks(tradesSec);

      // Sell entries are added before buy entries, so the list keeps that order.
      trades.addAll(readTradeList(tradesSec.getMapList("sell"), WorkstationType.TradeDef.Direction.SELL));
      trades.addAll(readTradeList(tradesSec.getMapList("buy"), WorkstationType.TradeDef.Direction.BUY));
    }

    return new WorkstationType(
        id, display, cmd,
        output, inst, tone, octave,
        prof, vname, range, lockAi,
        shape,
        defS, defP,
        restockTicks,
        trades,
        null
    );
  }

  /**
   * A nested restock section, when present, replaces the flat restock-* keys entirely; the two
   * forms are never mixed.
   */
  private long parseRestockTicks(ConfigurationSection tradesSec) {
    ConfigurationSection r = tradesSec.getConfigurationSection("restock");

    long ticksDirect = -1L;
    int minutes = 0;
    int seconds = 30;

    if (r != null) {
      ticksDirect = r.getLong("ticks", -1L);
      minutes = r.getInt("minutes", 0);
      seconds = r.getInt("seconds", 30);
    } else {
      ticksDirect = tradesSec.getLong("restock-ticks", -1L);
      minutes = tradesSec.getInt("restock-minutes", 0);
      seconds = tradesSec.getInt("restock-seconds", 30);
    }

    // A non-negative ticks value takes precedence over minutes and seconds, and 0 is raised to 1,
    // so the result is always at least one tick.
    if (ticksDirect >= 0) return Math.max(1L, ticksDirect);

    // Example: minutes 2 and seconds 15 give 2*1200 + 15*20 = 2700 ticks. Negative parts count as
    // zero, and the long factors keep the product out of int overflow.
    long ticks = Math.max(0, minutes) * 20L * 60L + Math.max(0, seconds) * 20L;
    return Math.max(1L, ticks);
  }

  /**
   * A null list yields an empty list; null entries and entries whose item cannot be resolved are
   * skipped without a warning.
   */
  private List<WorkstationType.TradeDef> readTradeList(List<Map<?, ?>> list, WorkstationType.TradeDef.Direction dir) {
    List<WorkstationType.TradeDef> out = new ArrayList<>();
    if (list == null) return out;

    for (Map<?, ?> m : list) {
      if (m == null) continue;

      WorkstationType.TradeItemDef itemDef = parseTradeItem(m);
      if (itemDef == null) continue;

      int amount = asInt(m.get("amount"), 1);
      int emeralds = asInt(m.get("emeralds"), 1);

      Extra extra = parseExtra(m);
      // A missing, zero or negative max-uses becomes Integer.MAX_VALUE; the amount is clamped to
      // at least 1, and emeralds and XP to at least 0.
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
   * Pairs an optional second trade item with its count; the count is 0 whenever the item is null.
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
   * A string under extra-item takes precedence. Otherwise extra may be a nested map, read like a
   * full trade item so it can be an enchant book, or a scalar that is read as a material name. For
   * example, extra: {item: GOLD_INGOT, amount: 3} gives GOLD_INGOT x3.
   */
  private static Extra parseExtra(Map<?, ?> m) {
    if (m == null) return new Extra(null, 0);

    String extraItemRaw = str(m.get("extra-item"));
    int extraAmount = asInt(m.get("extra-amount"), 1);

    Object extraObj = m.get("extra");
    if (extraItemRaw == null && extraObj != null) {
      if (extraObj instanceof Map<?, ?> map) {
        WorkstationType.TradeItemDef def = parseTradeItem(map);
        // The nested amount key wins over a nested extra-amount, and the outer extra-amount is
        // ignored on this path.
        int amt = asInt(map.get("amount"), asInt(map.get("extra-amount"), 1));
        return new Extra(def, def == null ? 0 : Math.max(1, amt));
      }
      extraItemRaw = String.valueOf(extraObj);
    }

    if (extraItemRaw == null) return new Extra(null, 0);

    Material mat = parseMaterial(extraItemRaw);
    if (mat == null) return new Extra(null, 0);

    WorkstationType.TradeItemDef def = new WorkstationType.TradeItemDef(
        WorkstationType.TradeItemDef.Kind.MATERIAL,
        mat,
        null,
        0
    );
    return new Extra(def, Math.max(1, extraAmount));
  }

  private static WorkstationType.TradeItemDef parseTradeItem(Map<?, ?> m) {
    if (m == null) return null;

    // An explicit type decides the kind; an unrecognised type falls through to checking which keys
    // are present.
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

    // When the book cannot be built, because there is no enchant name or the name is unknown, the
    // entry falls back to a material item.
    if (m.containsKey("enchant") || m.containsKey("enchant-type") || m.containsKey("enchantType") || m.containsKey("enchant_type") || m.containsKey("enchant_level") || m.containsKey("level")) {
      WorkstationType.TradeItemDef book = parseEnchantBook(m);
      if (book != null) return book;
    }

    return parseMaterialItem(m);
  }

  private static WorkstationType.TradeItemDef parseMaterialItem(Map<?, ?> m) {
    String raw = str(m.get("item"));
    Material mat = parseMaterial(raw);
    if (mat == null) return null;
    return new WorkstationType.TradeItemDef(WorkstationType.TradeItemDef.Kind.MATERIAL, mat, null, 0);
  }

  private static WorkstationType.TradeItemDef parseEnchantBook(Map<?, ?> m) {
    Object enchObj = firstNonNull(m.get("enchant"), m.get("enchant-type"), m.get("enchantType"), m.get("enchant_type"));
    String enchRaw = str(enchObj);
    if (enchRaw == null) return null;

    EnchantType enchantType;
    try {
      // An unknown enchant name throws from valueOf and is turned into null, so the entry is
      // treated as unresolved.
      enchantType = EnchantType.valueOf(enchRaw.trim().toUpperCase(Locale.ROOT));
    } catch (Exception e) {
      return null;
    }

    Object lvlObj = firstNonNull(m.get("level"), m.get("enchant-level"), m.get("enchantLevel"), m.get("enchant_level"));
    // A missing or non-numeric level gives 1, and anything below 1 is raised to 1.
    int level = Math.max(1, asInt(lvlObj, 1));

    return new WorkstationType.TradeItemDef(WorkstationType.TradeItemDef.Kind.ENCHANT_BOOK, null, enchantType, level);
  }

  private static Object firstNonNull(Object... xs) {
    if (xs == null) return null;
    for (Object x : xs) if (x != null) return x;
    return null;
  }

  private static String str(Object o) {
    if (o == null) return null;
    String s = String.valueOf(o);
    // Blank values count as absent, so a key set to "" or spaces behaves like a missing key.
    return s.isBlank() ? null : s;
  }

  private static int asInt(Object o, int def) {
    if (o == null) return def;
    // Numbers are truncated, so 2.7 gives 2, while the string "2.5" fails parseInt and gives def.
    if (o instanceof Number n) return n.intValue();
    try {
      return Integer.parseInt(String.valueOf(o));
    } catch (Exception ignored) {
      return def;
    }
  }

  private static Material parseMaterial(String raw) {
    if (raw == null) return null;
    try {
      // Trimmed and upper-cased first, so " iron_ingot" resolves to IRON_INGOT.
      return Material.valueOf(raw.trim().toUpperCase(Locale.ROOT));
    } catch (Exception e) {
      return null;
    }
  }

  private static <E extends Enum<E>> E parseEnum(String raw, Class<E> enumClass, E fallback) {
    if (raw == null) return fallback;
    String key = raw.trim().toUpperCase(Locale.ROOT);
    try {
      return Enum.valueOf(enumClass, key);
    } catch (Exception e) {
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
    String s = raw.trim().toLowerCase(Locale.ROOT);

    // A bare name gets the minecraft namespace, so "toolsmith" becomes minecraft:toolsmith;
    // fromString returns null for a malformed key.
    NamespacedKey key = s.contains(":") ? NamespacedKey.fromString(s) : NamespacedKey.fromString("minecraft:" + s);
    if (key == null) return null;

    return Registry.VILLAGER_PROFESSION.get(key);
  }

  private static WorkstationType.IngredientDef parseIngredient(String s) {
    // PLANKS_ANY is matched in any case; every other string becomes a SINGLE ingredient via
    // parseMaterial.
    if ("PLANKS_ANY".equalsIgnoreCase(s)) return new WorkstationType.IngredientDef(WorkstationType.IngredientDef.Kind.PLANKS_ANY, null);
    return new WorkstationType.IngredientDef(WorkstationType.IngredientDef.Kind.SINGLE, parseMaterial(s));
  }
}
