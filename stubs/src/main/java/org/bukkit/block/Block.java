/* Stand-in for the Bukkit API's Block: a handle on one position of a world. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.NoteBlock;

public final class Block {

    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return world.typeAt(x, y, z); }

    /** The physics flag has no effect here: the stand-in has no block updates. */
    public void setType(Material type, boolean applyPhysics) {
        world.setAt(x, y, z, type, type == Material.NOTE_BLOCK ? new NoteBlock() : new BlockData());
    }

    /** A copy: changes take effect through setBlockData. */
    public BlockData getBlockData() {
        BlockData d = world.dataAt(x, y, z);
        return d == null ? new BlockData() : d.clone();
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setAt(x, y, z, getType(), data.clone());
    }

    public Location getLocation() { return new Location(world, x, y, z); }
}
