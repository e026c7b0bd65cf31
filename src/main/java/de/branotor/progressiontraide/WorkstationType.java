/*
 * Immutable definition of a workstation type: its item, the block and note-block marker it places,
 * the villager profession, name, range and AI lock it applies, a crafting shape with S and P
 * ingredients, a restock interval, fixed trades and an optional random enchanted-book trade.
 */
package de.branotor.progressiontraide;

import de.branotor.progressionapi.enchant.EnchantType;

import java.util.List;

import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.entity.Villager;

/**
 * recipeShape is an array, so the record's generated equals and hashCode compare it by reference.
 */
public record WorkstationType(
        String id,
        String displayName,
        int customModelData,

        Material outputMaterial,
        Instrument markerInstrument,
        Note.Tone markerTone,
        int markerOctave,

        Villager.Profession villagerProfession,
        String villagerName,
        double range,
        boolean lockAi,

        String[] recipeShape,
        IngredientDef ingredientS,
        IngredientDef ingredientP,

        long restockTicks,
        List<TradeDef> trades,

        RandomBookDef randomBook
) {
    public record IngredientDef(Kind kind, Material single) {
        public enum Kind { SINGLE, PLANKS_ANY }
    }

    public record TradeDef(
            Direction direction,
            TradeItemDef item,
            int itemAmount,
            int emeraldAmount,
            TradeItemDef extraItem,
            int extraItemAmount,
            int maxUses,
            int villagerXp
    ) {
        public enum Direction { SELL, BUY }
    }

    public record TradeItemDef(Kind kind, Material material, EnchantType enchantType, int enchantLevel) {
        public enum Kind { MATERIAL, ENCHANT_BOOK }
    }

    /**
     * Out-of-range values are clamped by the manager when it builds the book trade.
     */
    public record RandomBookDef(
            boolean enabled,
            List<EnchantType> pool,
            int level,
            int emeralds,
            TradeItemDef extraItem,
            int extraAmount,
            int maxUses,
            int villagerXp
    ) {}
}
