// Stand-in for Minecraft's compound tag, over adventure-nbt; toString gives its SNBT text.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;

public record CompoundTag(CompoundBinaryTag tag) {
    @Override
    public String toString() {
        try {
            return TagStringIO.get().asString(tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
