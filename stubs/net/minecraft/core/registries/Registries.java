// Stand-in for Minecraft's registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public class Registries {
    public static final ResourceKey<Registry<Biome>> BIOME = new ResourceKey<>(ResourceLocation.parse("worldgen/biome"));
    public static final ResourceKey<Registry<Block>> BLOCK = new ResourceKey<>(ResourceLocation.parse("block"));
}
