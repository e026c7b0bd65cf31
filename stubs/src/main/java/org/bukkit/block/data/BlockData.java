/* Stand-in for the Bukkit API's BlockData: the state of a block beyond its type. */
package org.bukkit.block.data;

public class BlockData implements Cloneable {

    @Override
    public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
