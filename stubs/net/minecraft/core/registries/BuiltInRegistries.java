// Stand-in for Minecraft's built-in registries: the block registry gives each block's id.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = Block::id;
}
