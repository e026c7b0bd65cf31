/*
 * Checks the TutorialProvider service that the plugin registers and its placeholder resolution.
 * {profile:path} reads a profile's YAML and {config:path} reads config.yml; whatever cannot be
 * resolved stays in the text as written.
 */
package de.branotor.progressiontraide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.branotor.progressionapi.tutorial.TutorialProvider;

import java.util.List;

import org.junit.jupiter.api.Test;

class TutorialTest extends ServerTestSupport {

    @Test
    void serviceServesResolvedLinesAndKeepsUnresolvablePlaceholders() throws Exception {
        // Written before the first start, so this file is used rather than the bundled tutorial.
        writeData("config/tutorial.yml", "lumberjack:\n  - \"{lumberjack:workstation.villager.name} alle {config:tick-assign-interval} Ticks\"\n"
                + "hint: \"{foo:bar} {config:fehlt} {miner:workstation.id}\"\n");
        start();
        TutorialProvider tutorial = server.getServicesManager().load(TutorialProvider.class);
        assertEquals(List.of("§7Steinsäger alle 20 Ticks"), tutorial.getLines("lumberjack"));
        // An unknown prefix and a missing config key are both kept as they are.
        assertEquals(List.of("{foo:bar} {config:fehlt} minertrade"), tutorial.getLines("hint"));
        assertEquals(List.of(), tutorial.getLines("unbekannt"));

        editData("config/tutorial.yml", "alle", "jede");
        server.dispatchCommand(m -> { }, "ptrade reload");
        // The same provider object serves the edited text after the reload.
        assertEquals(List.of("§7Steinsäger jede 20 Ticks"), tutorial.getLines("lumberjack"));

        stop();
        // Disabling unregisters the service.
        assertNull(server.getServicesManager().load(TutorialProvider.class));
    }

    @Test
    void placeholderPathsReachIntoLists() throws Exception {
        start();
        // List indices count from 0: shape.1 is the second row and sell.1 the second sale,
        // BIRCH_LOG.
        assertEquals("SSS|BIRCH_LOG", plugin.resolvePlaceholders(
                "{lumberjack:workstation.recipe.shape.1}|{lumberjack:workstation.trades.sell.1.item}"));
        // An index past three rows, an index that is not a number, and a path into a plain value
        // are all left unresolved.
        for (String kept : List.of("{lumberjack:workstation.recipe.shape.3}", "{lumberjack:workstation.recipe.shape.x}",
                "{lumberjack:workstation.id.x}")) {
            assertEquals(kept, plugin.resolvePlaceholders(kept));
        }
    }
}
