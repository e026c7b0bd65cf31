/*
 * Turns trade definitions into Bukkit MerchantRecipe objects in the order given, skipping any
 * definition that cannot yield a usable trade. For BUY the definition's item is the result and
 * emeralds plus an optional extra item are paid; for any other direction the item plus extra is
 * paid and emeralds are the result. Items come from plain materials or from enchant books made by
 * the enchant API, and every recipe grants villager experience with a price multiplier of 0.
 */
package de.branotor.progressiontraide;

import de.branotor.progressionapi.enchant.ProgressionEnchantAPI;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

public final class VillagerTradeApplier {

    private VillagerTradeApplier() {}

    /**
     * Returns an empty list for null input; null entries and entries without item or direction are
     * skipped.
     */
    public static List<MerchantRecipe> buildTrades(List<WorkstationType.TradeDef> defs, ProgressionEnchantAPI enchantApi) {
        List<MerchantRecipe> out = new ArrayList<>();
        if (defs == null) return out;

        for (WorkstationType.TradeDef def : defs) {
            if (def == null) continue;
            if (def.item() == null) continue;
            if (def.direction() == null) continue;

            // Clamps the numbers: item amount at least 1, emeralds and villager XP not below 0,
            // and maxUses of 0 or less becomes Integer.MAX_VALUE, e.g. maxUses -1 gives an
            // effectively unlimited trade.
            int itemAmount = Math.max(1, def.itemAmount());
            int emeraldAmount = Math.max(0, def.emeraldAmount());
            int maxUses = def.maxUses() <= 0 ? Integer.MAX_VALUE : def.maxUses();
            int villagerXp = Math.max(0, def.villagerXp());

            ItemStack tradeItem = buildTradeItem(def.item(), itemAmount, enchantApi);
            if (tradeItem == null) continue;

            ItemStack extra = null;
            // An extra item with amount 0 or less is ignored; one that is set but cannot be built
            // drops the whole trade rather than trading without it.
            if (def.extraItem() != null && def.extraItemAmount() > 0) {
                extra = buildTradeItem(def.extraItem(), Math.max(1, def.extraItemAmount()), enchantApi);
                if (extra == null) continue;
            }

            MerchantRecipe r;
            if (def.direction() == WorkstationType.TradeDef.Direction.BUY) {
                // Spieler kauft: optionale Emeralds (+ extra) -> item
                r = new MerchantRecipe(tradeItem, maxUses);
                if (emeraldAmount > 0) {
                    r.addIngredient(new ItemStack(Material.EMERALD, emeraldAmount));
                }
                if (extra != null) {
                    r.addIngredient(extra);
                }
                // Mindestens ein Ingredient sollte vorhanden sein
                if (r.getIngredients().isEmpty()) continue;
            } else {
                // Spieler verkauft: item (+ extra) -> Emeralds
                // (Emeralds sind hier das Ergebnis und daher Pflicht)
                if (emeraldAmount <= 0) continue;
                r = new MerchantRecipe(new ItemStack(Material.EMERALD, emeraldAmount), maxUses);
                r.addIngredient(tradeItem);
                if (extra != null) {
                    r.addIngredient(extra);
                }
            }

            // Erfahrung: damit Level hochgehen
            r.setExperienceReward(true);
            r.setVillagerExperience(villagerXp);

            // Kein "demand" Preis-Loop
            r.setPriceMultiplier(0.0f);

            out.add(r);
        }

        return out;
    }

    /**
     * Returns null when the definition, its kind, its material, the API or the enchant type is
     * missing. The switch has no default, so it covers every kind value.
     */
    private static ItemStack buildTradeItem(WorkstationType.TradeItemDef def, int amount, ProgressionEnchantAPI enchantApi) {
        if (def == null || def.kind() == null) return null;

        return switch (def.kind()) {
            case MATERIAL -> {
                if (def.material() == null) yield null;
                yield new ItemStack(def.material(), Math.max(1, amount));
            }

            case ENCHANT_BOOK -> {
                if (enchantApi == null || def.enchantType() == null) yield null;
                // Enchant level is raised to at least 1 before the book is created.
                ItemStack book = enchantApi.createEnchantBook(def.enchantType(), Math.max(1, def.enchantLevel()));
                if (book == null) yield null;

                // Amounts above 1 give a stack of identical books, e.g. amount 3 yields three
                // books in one ingredient.
                book.setAmount(Math.max(1, amount));
                yield book;
            }
        };
    }
}
