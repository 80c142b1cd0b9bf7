// Stand-in for Minecraft's Holder: a registered value that is asked for its id and tags.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    boolean is(TagKey<T> tag);

    boolean is(ResourceLocation id);
}
