// Stand-in for NeoForge's PacketDistributor: writes the payload with its registered codec into a
// buffer, reads it back and hands it to the other side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PacketDistributor {
    public record Handler<T>(StreamCodec<ByteBuf, T> codec, IPayloadHandler<T> handler) {}

    public static final Map<CustomPacketPayload.Type<?>, Handler<?>> TO_CLIENT = new HashMap<>(), TO_SERVER = new HashMap<>();

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(TO_CLIENT, payload, player);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        deliver(TO_SERVER, payload, Minecraft.getInstance().player);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Map<CustomPacketPayload.Type<?>, Handler<?>> side, CustomPacketPayload payload, ServerPlayer player) {
        Handler<CustomPacketPayload> h = (Handler<CustomPacketPayload>) side.get(payload.type());
        if (h == null) throw new IllegalStateException("Payload sin registrar: " + payload.type().id());
        ByteBuf buf = Unpooled.buffer();
        h.codec().encode(buf, payload);
        // Calls the handler at once, on the sending thread, unlike NeoForge, which sends the
        // payload over the connection and runs the handler later on the receiving side.
        h.handler().handle(h.codec().decode(buf), () -> player);
    }
}
