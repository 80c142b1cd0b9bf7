// Stand-in for NeoForge's payload context: the player on the other end of the connection.
package net.neoforged.neoforge.network.handling;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface IPayloadContext {
    ServerPlayer player();
}
