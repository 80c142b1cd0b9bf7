// Stand-in for Minecraft's blocks: only those the flat world holds.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Blocks {
    public static final Block AIR = new Block(ResourceLocation.parse("air"), Set.of(), false);
    public static final Block STONE = new Block(ResourceLocation.parse("stone"), Set.of(), true);
    public static final Block GRASS_BLOCK = new Block(ResourceLocation.parse("grass_block"), Set.of(ResourceLocation.parse("dirt")), true);
}
