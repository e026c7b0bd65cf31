/* Stand-in for the Bukkit API's RecipeChoice: a slot that takes any of several materials. */
package org.bukkit.inventory;

import java.util.List;
import org.bukkit.Material;

public interface RecipeChoice {

    final class MaterialChoice implements RecipeChoice {

        private final List<Material> choices;

        public MaterialChoice(Material... choices) { this.choices = List.of(choices); }

        public List<Material> getChoices() { return choices; }
    }
}
