/* Stand-in for the Bukkit API's Villager: profession, name, AI, age, level and trades. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

public class Villager extends Entity implements Merchant {

    public enum Profession {
        NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER,
        LIBRARIAN, MASON, NITWIT, SHEPHERD, TOOLSMITH, WEAPONSMITH;

        public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
    }

    private boolean ai = true;
    private boolean adult = true;
    private List<MerchantRecipe> recipes = new ArrayList<>();
    private String customName;
    private boolean customNameVisible;
    private Profession profession = Profession.NONE;
    private int level = 1;
    Player trader;

    public Villager(Location location) { super(location); }

    public boolean hasAI() { return ai; }

    public void setAI(boolean ai) { this.ai = ai; }

    /** The trades themselves, in a new list. */
    @Override
    public List<MerchantRecipe> getRecipes() { return new ArrayList<>(recipes); }

    public void setRecipes(List<MerchantRecipe> recipes) { this.recipes = new ArrayList<>(recipes); }

    public String getCustomName() { return customName; }

    public void setCustomName(String name) { this.customName = name; }

    public boolean isCustomNameVisible() { return customNameVisible; }

    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    public Profession getProfession() { return profession; }

    public void setProfession(Profession profession) { this.profession = profession; }

    public int getVillagerLevel() { return level; }

    /**
     * Any level is stored here, whereas Bukkit rejects levels outside 1 to 5 with an
     * IllegalArgumentException.
     */
    public void setVillagerLevel(int level) { this.level = level; }

    /** Experience is not modelled: the stand-in's trades give none. */
    public int getVillagerExperience() { return 0; }

    public boolean isAdult() { return adult; }

    /**
     * There is no setAdult here, unlike Bukkit's Ageable, so a villager made a baby stays one.
     */
    public void setBaby() { this.adult = false; }

    @Override
    public boolean isTrading() { return trader != null; }

    @Override
    public Player getTrader() { return trader; }
}
