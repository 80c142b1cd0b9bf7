// Stand-in for Minecraft's ByteBufCodecs: a string as its VarInt byte length, then UTF-8.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class ByteBufCodecs {
    public static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        return new StreamCodec<>() {
            public String decode(ByteBuf buf) {
                int n = 0;
                for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
                    b = buf.readByte();
                    n |= (b & 0x7F) << shift;
                }
                String s = buf.readCharSequence(n, StandardCharsets.UTF_8).toString();
                // Limit errors are IllegalArgumentException here; Minecraft throws
                // DecoderException when reading and EncoderException when writing.
                if (s.length() > max) throw new IllegalArgumentException("Cadena de " + s.length() + " caracteres, maximo " + max);
                return s;
            }

            public void encode(ByteBuf buf, String s) {
                if (s.length() > max) throw new IllegalArgumentException("Cadena de " + s.length() + " caracteres, maximo " + max);
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                int n = bytes.length;
                for (; (n & ~0x7F) != 0; n >>>= 7) buf.writeByte((n & 0x7F) | 0x80);
                buf.writeByte(n);
                buf.writeBytes(bytes);
            }
        };
    }
}
