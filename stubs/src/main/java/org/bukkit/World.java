/* Stand-in for the Bukkit API's World: blocks (type and data per position) and entities. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class World {

    private final String name;
    private record BlockState(Material type, BlockData data) {}

    private final Map<String, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material typeAt(int x, int y, int z) {
        BlockState b = blocks.get(x + "," + y + "," + z);
        return b == null ? Material.AIR : b.type();
    }

    public BlockData dataAt(int x, int y, int z) {
        BlockState b = blocks.get(x + "," + y + "," + z);
        return b == null ? null : b.data();
    }

    public void setAt(int x, int y, int z, Material type, BlockData blockData) {
        blocks.put(x + "," + y + "," + z, new BlockState(type, blockData));
    }

    /** Spawns an entity of the given class (Villager, Player, Item) at the location. */
    public <T extends Entity> T spawn(Location loc, Class<T> cls) {
        try {
            T e = cls.getConstructor(Location.class).newInstance(loc);
            entities.add(e);
            return e;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot spawn " + cls.getName(), ex);
        }
    }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** Entities inside the box of half-sizes x, y, z around the location. */
    public List<Entity> getNearbyEntities(Location loc, double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            // Only each entity's position is tested here, while Bukkit checks whether the entity's
            // bounding box overlaps the box.
            if (Math.abs(l.getX() - loc.getX()) <= x && Math.abs(l.getY() - loc.getY()) <= y
                    && Math.abs(l.getZ() - loc.getZ()) <= z) {
                out.add(e);
            }
        }
        return out;
    }

    public Item dropItemNaturally(Location loc, ItemStack stack) {
        // The offset here is always 0.5, while Bukkit adds a random offset around the block.
        Item item = spawn(new Location(this, loc.getX() + 0.5, loc.getY() + 0.5, loc.getZ() + 0.5), Item.class);
        item.setItemStack(stack);
        return item;
    }
}
