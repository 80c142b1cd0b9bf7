// Stand-in for Minecraft's fluid state: the flat world holds no fluid.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {}
