/*
 * Follows a workstation through a running server. Placing a tagged item registers it, the timer
 * ties a nearby adult villager of level 1 to it, a right-click opens its trades one tick later, a
 * finished trade locks them, and breaking the block drops the item and lets the villager go. The
 * helpers in ServerTestSupport place blocks as the player, advance ticks and read the
 * workstations.yml that the plugin writes.
 */
package de.branotor.progressiontraide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.Test;

class WorkstationJobsTest extends ServerTestSupport {

    /**
     * The enchants the enchanter's random book is drawn from; MENDING is missing because it has a
     * fixed trade of its own.
     */
    private static final List<String> POOL = List.of("LUCKY_DROP", "TIMBER", "CAREFUL_HARVEST", "NACHWUCHS");

    private List<ItemStack> drops() {
        List<ItemStack> out = new ArrayList<>();
        // Gathers the stacks of all dropped Item entities currently in the world.
        world.getEntities().forEach(e -> { if (e instanceof Item i) out.add(i.getItemStack()); });
        return out;
    }

    @Test
    void placingATaggedItemRegistersTheWorkstation() throws Exception {
        start();
        place("enchantertrade", 0, 0);
        // The file can be read right after placing, before any stop, so placing saves it at once.
        String saved = readData("workstations.yml");
        assertTrue(saved.contains("type: enchantertrade"), saved);
        // Pulls out the rand_book value; a missing key would leave the whole text, which is not in
        // POOL.
        String book = saved.replaceAll("(?s).*rand_book: (\\w+).*", "$1");
        assertTrue(POOL.contains(book), saved);

        // A stonecutter without the tag must not be registered, which is checked in the file
        // written on stop.
        server.placeBlock(player, new ItemStack(Material.STONECUTTER), loc(4, 64, 0));
        stop();
        assertFalse(readData("workstations.yml").contains("world:4,64,0"));
    }

    @Test
    void breakingDropsTheTaggedItemAndFreesTheVillager() throws Exception {
        start();
        Location saw = place("steinsaege", 0, 0);
        Villager v = assignedVillager(saw);
        // A villager that has been tied loses its AI.
        assertFalse(v.hasAI());

        server.breakBlock(player, saw);
        server.tick(1);
        // Exactly one drop, and it still carries the saw's type id.
        assertEquals(1, drops().size());
        assertEquals("steinsaege", WorkstationItem.readTypeId(plugin, drops().get(0)));
        assertTrue(v.hasAI());
        assertEquals(Villager.Profession.NONE, v.getProfession());
        assertNull(v.getCustomName());
        assertTrue(v.getRecipes().isEmpty());
        server.rightClick(player, v);
        // A released villager no longer opens a trade window.
        assertNull(player.getOpenInventory());

        Location miner = place("minertrade", 10, 0);
        player.setGameMode(GameMode.CREATIVE);
        server.breakBlock(player, miner);
        // Breaking in creative mode drops nothing, so the count stays at the saw item from before.
        assertEquals(1, drops().size());
    }

    @Test
    void breakingFreesAVillagerClaimedFromBeyondSixBlocks() throws Exception {
        start();
        // With range 10 the villager about 8 blocks off is tied; breaking must still release it.
        editData("lumberjack.yml", "range: 4.5", "range: 10");
        server.dispatchCommand(m -> { }, "ptrade reload");
        Location saw = place("steinsaege", 0, 0);
        Villager v = world.spawn(loc(8.5, 64, 0.5), Villager.class);
        server.tick(20);
        // Tied after one assign run, shown by the lost AI.
        assertFalse(v.hasAI());
        server.breakBlock(player, saw);
        server.tick(1);
        assertTrue(v.hasAI());
        assertEquals(Villager.Profession.NONE, v.getProfession());
    }

    @Test
    void timerTiesANearbyAdultVillagerAndLeavesOthersAlone() throws Exception {
        start();
        Location saw = place("steinsaege", 0, 0);
        Villager v = assignedVillager(saw);
        assertEquals(Villager.Profession.FLETCHER, v.getProfession());
        // The name comes from the profile, gray colour code included.
        assertEquals("§7Steinsäger", v.getCustomName());
        assertTrue(v.isCustomNameVisible());
        assertFalse(v.hasAI());

        // A miner next to the same villager: it stays with its workstation, and the baby and the
        // levelled villager beside it are not taken.
        Location miner = place("minertrade", 3, 0);
        // The baby and the level-2 villager both stand next to the miner block, yet neither is
        // taken.
        Villager baby = world.spawn(loc(4.5, 64, 1.5), Villager.class);
        baby.setBaby();
        Villager levelled = world.spawn(loc(4.5, 64, -1.5), Villager.class);
        levelled.setVillagerLevel(2);
        server.tick(20);
        // v keeps its FLETCHER profession even though it is now near the miner too.
        assertEquals(Villager.Profession.FLETCHER, v.getProfession());
        assertEquals(Villager.Profession.NONE, baby.getProfession());
        assertEquals(Villager.Profession.NONE, levelled.getProfession());
        assertTrue(baby.hasAI());
        // A fresh adult next to the miner still gets TOOLSMITH.
        assertEquals(Villager.Profession.TOOLSMITH, assignedVillager(miner).getProfession());
    }

    @Test
    void rightClickOpensTheConfiguredTrades() throws Exception {
        start();
        Villager v = assignedVillager(place("steinsaege", 0, 0));
        // The click event is cancelled and no window opens in the same tick; the trades are set
        // one tick later.
        assertTrue(server.rightClick(player, v).isCancelled());
        assertNull(player.getOpenInventory());
        server.tick(1);
        List<String> trades = new ArrayList<>();
        v.getRecipes().forEach(r -> trades.add(text(r)));
        // The lumberjack profile's trades, in file order.
        assertEquals(List.of(
                "16 OAK_LOG -> 1 EMERALD",
                "16 BIRCH_LOG -> 1 EMERALD",
                "6 EMERALD + 4 STICK -> 1 IRON_AXE",
                "2 EMERALD -> 32 OAK_PLANKS"), trades);
        // The axe trade has a limit of 4 uses.
        assertEquals(4, v.getRecipes().get(2).getMaxUses());

        Location table = place("enchantertrade", 20, 0);
        // The random book is read from the saved file to build the expected first trade.
        String book = readData("workstations.yml").replaceAll("(?s).*rand_book: (\\w+).*", "$1");
        trades.clear();
        openTrades(assignedVillager(table)).forEach(r -> trades.add(text(r)));
        assertEquals(List.of(
                "15 EMERALD + 1 BOOK -> 1 ENCHANTED_BOOK " + book + " 1",
                "24 PAPER -> 1 EMERALD",
                "20 EMERALD + 1 BOOK -> 1 ENCHANTED_BOOK MENDING 1",
                "3 EMERALD -> 4 EXPERIENCE_BOTTLE"), trades);
    }

    @Test
    void finishedTradeLocksTheVillagersTrades() throws Exception {
        start();
        Location saw = place("steinsaege", 0, 0);
        Villager v = assignedVillager(saw);
        openTrades(v);
        // Taking the result of trade 0 completes a trade, which locks the villager.
        assertTrue(server.clickTradeResult(player, 0));
        server.tick(1);

        // Restocks after a reload with other trades: the locked villager keeps its own, uses reset.
        editData("lumberjack.yml", "item: OAK_LOG", "item: SPRUCE_LOG");
        // Done twice, so keeping the old trades holds across repeated reloads; OAK_LOG stays and
        // the uses are reset each time.
        for (int i = 0; i < 2; i++) {
            server.dispatchCommand(m -> { }, "ptrade reload");
            List<MerchantRecipe> trades = openTrades(v);
            assertEquals("16 OAK_LOG -> 1 EMERALD", text(trades.get(0)));
            assertEquals(0, trades.get(0).getUses());
        }
        server.breakBlock(player, saw);
        server.tick(1);
        // Unlike an unlocked villager, a locked one keeps its four trades and its name when the
        // block breaks; only its AI returns.
        assertEquals(4, v.getRecipes().size());
        assertEquals("§7Steinsäger", v.getCustomName());
        assertTrue(v.hasAI());
    }

    @Test
    void enchantBookTradesAreLeftOutWhenTheIntegrationIsOff() throws Exception {
        start();
        stop();
        // Turns off the enchant integration in config.yml before the second start.
        editData("config.yml", "    enchant:\n      enabled: true", "    enchant:\n      enabled: false");
        start();
        List<String> trades = new ArrayList<>();
        openTrades(assignedVillager(place("enchantertrade", 0, 0))).forEach(r -> trades.add(text(r)));
        // Only the two trades without books are left, in profile order.
        assertEquals(List.of("24 PAPER -> 1 EMERALD", "3 EMERALD -> 4 EXPERIENCE_BOTTLE"), trades);
    }
}
