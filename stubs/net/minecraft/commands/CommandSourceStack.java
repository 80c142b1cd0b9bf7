// Stand-in for Minecraft's command source: the console (level 4, no player) or a player.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** player null is the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public boolean hasPermission(int level) {
        return player == null || player.hasPermissions(level);
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("Solo un jugador puede ejecutar este comando");
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean toOps) {
        // Prints to the server output for any source and ignores toOps; Minecraft messages the
        // source and, if toOps, other operators.
        server.print(message.get().getString());
    }

    public void sendFailure(Component message) {
        server.print(message.getString());
    }
}
