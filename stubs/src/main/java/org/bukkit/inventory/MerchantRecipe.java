/* Stand-in for the Bukkit API's MerchantRecipe: ingredients, a result, and uses out of maxUses. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe implements Recipe {

    private final ItemStack result;
    private final int maxUses;
    private final List<ItemStack> ingredients = new ArrayList<>();
    private int uses;
    private boolean experienceReward;
    private int villagerExperience;
    private float priceMultiplier;

    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = result;
        this.maxUses = maxUses;
    }

    @Override
    public ItemStack getResult() { return result; }

    public int getMaxUses() { return maxUses; }

    /**
     * Takes any number of ingredients, whereas Bukkit throws once a recipe already has two.
     */
    public void addIngredient(ItemStack item) { ingredients.add(item); }

    public List<ItemStack> getIngredients() { return new ArrayList<>(ingredients); }

    public int getUses() { return uses; }

    public void setUses(int uses) { this.uses = uses; }

    public void setExperienceReward(boolean flag) { this.experienceReward = flag; }

    public int getVillagerExperience() { return villagerExperience; }

    public void setVillagerExperience(int xp) { this.villagerExperience = xp; }

    /**
     * There is no getter here, unlike Bukkit's getPriceMultiplier.
     */
    public void setPriceMultiplier(float multiplier) { this.priceMultiplier = multiplier; }
}
