// Stand-in for Minecraft's server player: an entity with a permission level who reads chat.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    public int permissionLevel;
    public boolean spectator;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel, double x, double y, double z) {
        super(level, name, x, y, z);
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        // Goes to the server output, where Minecraft sends it to this player's chat.
        getServer().print(message.getString());
    }

    public boolean isSpectator() {
        return spectator;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }
}
