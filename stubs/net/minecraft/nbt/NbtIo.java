// Stand-in for Minecraft's NBT reader: gzip binary NBT, read by adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.file.Path;

import net.kyori.adventure.nbt.BinaryTagIO;

public class NbtIo {
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        return new CompoundTag(BinaryTagIO.unlimitedReader().read(file, BinaryTagIO.Compression.GZIP));
    }
}
