// Stand-in for Minecraft's NBT size accounter: reading is never limited here.
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
