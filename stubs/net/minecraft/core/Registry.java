// Stand-in for Minecraft's registry: the id of a registered value.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceLocation getKey(T value);
}
