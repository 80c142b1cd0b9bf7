// Stand-in for Minecraft's block state: the block, its tags, and a full or empty shape.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block block) {
    public Block getBlock() {
        return block;
    }

    public boolean is(TagKey<Block> tag) {
        return block.tags().contains(tag.location());
    }

    /**
     * Ignores level, pos and face, unlike Minecraft, which checks that face's shape.
     */
    public boolean isFaceSturdy(ServerLevel level, BlockPos pos, Direction face) {
        return block.solid();
    }

    public VoxelShape getCollisionShape(ServerLevel level, BlockPos pos) {
        return new VoxelShape(!block.solid());
    }
}
