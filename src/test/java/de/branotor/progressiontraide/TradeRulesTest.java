/*
 * Tests how trades are built: restock timing from profile keys through a running server, and
 * VillagerTradeApplier.buildTrades called directly with hand-made TradeDef lists. item() and BOOK
 * build the TradeItemDef inputs. text() from ServerTestSupport renders each trade as "ingredients
 * -> result", so whole trade lists can be compared exactly, in order.
 */
package de.branotor.progressiontraide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.branotor.progressionapi.enchant.EnchantType;
import de.branotor.progressionapi.enchant.ProgressionEnchantProvider;
import de.branotor.progressiontraide.WorkstationType.TradeDef;
import de.branotor.progressiontraide.WorkstationType.TradeDef.Direction;
import de.branotor.progressiontraide.WorkstationType.TradeItemDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.Test;

class TradeRulesTest extends ServerTestSupport {

    private static TradeItemDef item(Material m) {
        return new TradeItemDef(TradeItemDef.Kind.MATERIAL, m, null, 0);
    }

    private static final TradeItemDef BOOK = new TradeItemDef(TradeItemDef.Kind.ENCHANT_BOOK, null, EnchantType.TIMBER, 0);

    /** Opens the trades, swaps in one other trade, and tells after how many ticks they are restocked. */
    private int restockAfter(Villager v) {
        // The first open gives the villager its trades; the tick after it is where the count
        // starts.
        openTrades(v);
        int restocked = server.getCurrentTick();
        // With a single stone trade, the restock can be seen as soon as the trade count is no
        // longer 1.
        v.setRecipes(List.of(new MerchantRecipe(new ItemStack(Material.STONE), 1)));
        // Each openTrades call advances one tick, so the loop counts ticks; the 20_000 cap stops a
        // villager that never restocks from holding the test forever.
        while (openTrades(v).size() == 1 && server.getCurrentTick() < restocked + 20_000) {
            // one tick per open
        }
        return server.getCurrentTick() - restocked;
    }

    @Test
    void restockTimeComesFromTicksOrMinutesAndSeconds() throws Exception {
        start();
        stop();
        // Lumberjack gets flat restock-ticks 40 and a section of 1 minute 2 seconds; the section
        // gives (60 + 2) * 20 = 1240 ticks.
        editData("lumberjack.yml", "    restock:\n      minutes: 10", "    restock-ticks: 40\n    restock:\n      minutes: 1\n      seconds: 2");
        // Enchanter has only flat keys, with zero minutes and seconds, so the 40 ticks apply.
        editData("enchanter.yml", "    restock:\n      minutes: 5", "    restock-ticks: 40\n    restock-seconds: 0\n    restock-minutes: 0");
        // Miner's section asks for 0 ticks, which comes out as 1.
        editData("miner.yml", "    restock:\n      seconds: 30", "    restock:\n      ticks: 0");
        start();
        // The stations are 20 blocks apart so that each new villager sits by its own block.
        Villager saw = assignedVillager(place("steinsaege", 0, 0));
        Villager table = assignedVillager(place("enchantertrade", 20, 0));
        Villager miner = assignedVillager(place("minertrade", 40, 0));
        // The section wins over the flat keys; ticks: 0 counts as 1.
        assertEquals(1240, restockAfter(saw));
        assertEquals(40, restockAfter(table));
        assertEquals(1, restockAfter(miner));
    }

    @Test
    void tradeAmountsAreClamped() {
        List<MerchantRecipe> out = VillagerTradeApplier.buildTrades(List.of(
                new TradeDef(Direction.SELL, item(Material.COAL), 0, 2, item(Material.STICK), 3, 0, -5)), null);
        assertEquals(1, out.size());
        assertEquals("1 COAL + 3 STICK -> 2 EMERALD", text(out.get(0)));
        assertEquals(Integer.MAX_VALUE, out.get(0).getMaxUses());
        assertEquals(0, out.get(0).getVillagerExperience());
    }

    @Test
    void invalidTradesAreSkippedOneByOne() {
        // From the top: a null def, a sale with no emerald price, a purchase with neither emeralds
        // nor a second item, a valid coal-for-torch trade, two book trades and a def without a
        // direction.
        List<TradeDef> defs = new ArrayList<>(Arrays.asList(
                null,
                new TradeDef(Direction.SELL, item(Material.COAL), 1, 0, null, 0, 1, 1),
                new TradeDef(Direction.BUY, item(Material.TORCH), 1, 0, null, 0, 1, 1),
                new TradeDef(Direction.BUY, item(Material.TORCH), 2, 0, item(Material.COAL), 1, 1, 1),
                new TradeDef(Direction.BUY, BOOK, 1, 5, null, 0, 1, 1),
                new TradeDef(Direction.BUY, item(Material.DIAMOND), 1, 5, BOOK, 1, 1, 1),
                new TradeDef(null, item(Material.DIAMOND), 1, 5, null, 0, 1, 1)));
        List<String> texts = new ArrayList<>();
        VillagerTradeApplier.buildTrades(defs, null).forEach(r -> texts.add(text(r)));
        // Without an enchant API both book trades are dropped as well; only the coal trade is
        // left.
        assertEquals(List.of("1 COAL -> 2 TORCH"), texts);

        texts.clear();
        VillagerTradeApplier.buildTrades(defs, ProgressionEnchantProvider.get()).forEach(r -> texts.add(text(r)));
        // With the provider the book trades return in input order. BOOK's level 0 is asked for as
        // level 1, so the name reads "TIMBER 1".
        assertEquals(List.of("1 COAL -> 2 TORCH", "5 EMERALD -> 1 ENCHANTED_BOOK TIMBER 1",
                "5 EMERALD + 1 ENCHANTED_BOOK TIMBER 1 -> 1 DIAMOND"), texts);
    }
}
