/*
 * Checks the plugin's start and stop against a fresh data folder: default files, recipe
 * registration, skipping of broken profiles, the /ptrade reload command and keeping workstations
 * across a restart. Each test drives the plugin through ServerTestSupport, whose editData only
 * replaces text in files already in the data folder. So a test that changes a profile before
 * enabling first starts once to get the defaults written, then stops, edits and starts again.
 * Warnings caught from the plugin logger are compared as exact lists, so any extra warning fails a
 * test.
 */
package de.branotor.progressiontraide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends ServerTestSupport {

    @Test
    void enablingWritesDefaultFilesAndDisablingWritesWorkstations() throws Exception {
        start();
        // The four YAML files at the top level and the tutorial under config/ must all exist after
        // the first enable.
        for (String f : List.of("config.yml", "lumberjack.yml", "miner.yml", "enchanter.yml", "config/tutorial.yml")) {
            assertTrue(Files.isRegularFile(root.resolve("plugins/ProgressionTraide/" + f)), f);
        }
        // A start on defaults must log no warning at all.
        assertEquals(List.of(), warnings);
        // workstations.yml is not written on enable, only on disable, as the next assert shows.
        assertFalse(Files.exists(root.resolve("plugins/ProgressionTraide/workstations.yml")));
        stop();
        assertTrue(Files.exists(root.resolve("plugins/ProgressionTraide/workstations.yml")));
    }

    @Test
    void registersTheThreeRecipesWithTaggedResults() throws Exception {
        start();
        for (String id : List.of("steinsaege", "minertrade", "enchantertrade")) {
            // readTypeId gets the type id back from each registered recipe's result, so the id
            // must be stored on the crafted item.
            assertEquals(id, WorkstationItem.readTypeId(plugin, stationItem(id)));
        }
        ShapedRecipe saw = (ShapedRecipe) server.getRecipe(new NamespacedKey(plugin, "craft_steinsaege"));
        assertEquals(Material.STONECUTTER, saw.getResult().getType());
        // The 'P' key takes a material list rather than one plank type: 11 choices, cherry among
        // them.
        List<Material> planks = ((RecipeChoice.MaterialChoice) saw.getChoiceMap().get('P')).getChoices();
        assertEquals(11, planks.size());
        assertTrue(planks.contains(Material.CHERRY_PLANKS));
        assertEquals(List.of(Material.STONE), ((RecipeChoice.MaterialChoice) saw.getChoiceMap().get('S')).getChoices());
    }

    @Test
    void profileWithoutThreeShapeRowsIsSkipped() throws Exception {
        start();
        // The stop is needed because the profile is edited while the plugin is not running.
        stop();
        // Removing the " S " row leaves two shape rows, which makes the lumberjack profile
        // invalid.
        editData("lumberjack.yml", "      - \" S \"\n", "");
        start();
        assertNull(server.getRecipe(new NamespacedKey(plugin, "craft_steinsaege")));
        // Only the broken profile is dropped; the miner recipe is still registered.
        assertNotNull(server.getRecipe(new NamespacedKey(plugin, "craft_minertrade")));
        assertEquals(List.of("[Lumberjack] recipe.shape muss 3 Zeilen haben"), warnings);
    }

    @Test
    void unknownIngredientSkipsOnlyThatRecipeOnReload() throws Exception {
        start();
        // STONEE and IRON_INGOTT are no materials, so those two recipes must go.
        editData("lumberjack.yml", "S: STONE", "S: STONEE");
        editData("miner.yml", "P: IRON_INGOT", "P: IRON_INGOTT");
        // Padded lower-case " obsidian " still resolves to OBSIDIAN, as asserted below.
        editData("enchanter.yml", "S: OBSIDIAN", "S: \" obsidian \"");
        List<String> answers = new ArrayList<>();
        // The reload runs without a stop; answers::add collects what the sender is told.
        server.dispatchCommand(answers::add, "ptrade reload");
        assertEquals(List.of("§aProgressionTraide neu geladen."), answers);
        assertNull(server.getRecipe(new NamespacedKey(plugin, "craft_steinsaege")));
        assertNull(server.getRecipe(new NamespacedKey(plugin, "craft_minertrade")));
        ShapedRecipe table = (ShapedRecipe) server.getRecipe(new NamespacedKey(plugin, "craft_enchantertrade"));
        assertEquals(List.of(Material.OBSIDIAN), ((RecipeChoice.MaterialChoice) table.getChoiceMap().get('S')).getChoices());
        // Sorted so the check does not depend on which profile is processed first.
        warnings.sort(null);
        assertEquals(List.of("Recipe 'minertrade': ingredientP Material null -> skip",
                "Recipe 'steinsaege': ingredientS Material null -> skip"), warnings);
    }

    @Test
    void reloadCommandPicksUpEditedProfileAndBareCommandShowsUsage() throws Exception {
        start();
        editData("lumberjack.yml", "display-name: \"§7Steinsäge\"", "display-name: \"Große Säge\"");
        List<String> answers = new ArrayList<>();
        server.dispatchCommand(answers::add, "ptrade reload");
        // After the reload the recipe result carries the new display name.
        assertEquals("Große Säge", stationItem("steinsaege").getItemMeta().getDisplayName());
        server.dispatchCommand(answers::add, "ptrade");
        server.dispatchCommand(answers::add, "ptrade foo");
        // A bare /ptrade and an unknown argument both fall back to the usage text.
        assertEquals(List.of("§aProgressionTraide neu geladen.", "§cBenutzung: /ptrade reload", "§cBenutzung: /ptrade reload"), answers);
    }

    @Test
    void workstationsSurviveARestart() throws Exception {
        start();
        place("steinsaege", 0, 0);
        stop();
        start();
        // The stand-in keeps no world between starts: the block is set again, the plugin's entry is not.
        Location saw = loc(0, 64, 0);
        saw.getBlock().setType(Material.STONECUTTER, false);
        assertEquals(Villager.Profession.FLETCHER, assignedVillager(saw).getProfession());
    }

    @Test
    void shortFormOfWorkstationsFileIsRead() throws Exception {
        // The map form "world:x,y,z: type" is written before the first start, so the plugin must
        // read it on enable.
        writeData("workstations.yml", "workstations:\n  world:5,64,5: minertrade\n");
        start();
        Location station = loc(5, 64, 5);
        // Nothing was placed in this run, so only the block is set and the entry comes from the
        // file.
        station.getBlock().setType(Material.BLAST_FURNACE, false);
        Villager v = assignedVillager(station);
        assertEquals(Villager.Profession.TOOLSMITH, v.getProfession());
    }
}
