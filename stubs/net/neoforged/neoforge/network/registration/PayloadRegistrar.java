// Stand-in for NeoForge's payload registrar: records each type's codec and handler for PacketDistributor.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<ByteBuf, T> codec, IPayloadHandler<T> handler) {
        PacketDistributor.TO_CLIENT.put(type, new PacketDistributor.Handler<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<ByteBuf, T> codec, IPayloadHandler<T> handler) {
        PacketDistributor.TO_SERVER.put(type, new PacketDistributor.Handler<>(codec, handler));
        return this;
    }
}
