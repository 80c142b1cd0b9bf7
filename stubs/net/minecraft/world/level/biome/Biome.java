// Stand-in for Minecraft's biome: an id and its tags.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public record Biome(ResourceLocation id, Set<ResourceLocation> tags) implements Holder<Biome> {
    @Override
    public boolean is(TagKey<Biome> tag) {
        // Compares only the tag id, not its registry.
        return tags.contains(tag.location());
    }

    @Override
    public boolean is(ResourceLocation other) {
        return id.equals(other);
    }
}
