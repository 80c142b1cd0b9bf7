// Stand-in for Minecraft's block: an id, its tags and whether it is a full solid block.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public record Block(ResourceLocation id, Set<ResourceLocation> tags, boolean solid) {
    public BlockState defaultBlockState() {
        return new BlockState(this);
    }
}
