/*
 * Adds the pack subcommands under /cns for listing, exporting and importing packs, hands every
 * operation to PackManager, and prints the result lines it returns. Import takes two steps:
 * without confirm it runs a dry run, and with confirm it only queues the pack. A queued pack is
 * applied from the server-about-to-start handler, which runs at highest priority. Every world path
 * passed to PackManager comes from world(), so it is absolute and normalized.
 */
package dev.prisalia;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

@EventBusSubscriber(modid = PrisaLia.MODID)
public class PackCommand {

    /**
     * Gives PackManager the same absolute, normalized form of the world path from both commands
     * and the start event.
     */
    private static Path world(MinecraftServer s) {
        return s.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
    }

    /**
     * Every line takes the colour of the overall result, so a failed result prints all its lines
     * as failures; the return value is 1 on success and 0 on failure.
     */
    private static int show(CommandSourceStack src, PackManager.Result r) {
        for (String l : r.lines()) {
            if (r.ok()) src.sendSuccess(() -> Component.literal("[CNS] " + l), false);
            else src.sendFailure(Component.literal("[CNS] " + l));
        }
        return r.ok() ? 1 : 0;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        // Export takes a one-word pack name, a tab of 0 or more and an optional greedy clone name,
        // and passes null when the clone name is left out; import without confirm only reports a
        // dry run, and with confirm it queues the pack.
        d.register(Commands.literal("cns")
            .requires(s -> s.hasPermission(2))

            .then(Commands.literal("pack")
                .then(Commands.literal("list").executes(c -> {
                    List<String> l = PackManager.listPacks();
                    // With no packs, "(ninguno)" is printed instead of an empty join.
                    c.getSource().sendSuccess(() -> Component.literal("[CNS] Packs: "
                            + (l.isEmpty() ? "(ninguno)" : String.join(", ", l))), false);
                    return 1;
                }))
                .then(Commands.literal("export")
                    .then(Commands.argument("nombre", StringArgumentType.word())
                        .then(Commands.argument("tab", IntegerArgumentType.integer(0))
                            .executes(c -> show(c.getSource(), PackManager.export(world(c.getSource().getServer()),
                                    StringArgumentType.getString(c, "nombre"),
                                    IntegerArgumentType.getInteger(c, "tab"), null)))
                            .then(Commands.argument("clon", StringArgumentType.greedyString())
                                .executes(c -> show(c.getSource(), PackManager.export(world(c.getSource().getServer()),
                                        StringArgumentType.getString(c, "nombre"),
                                        IntegerArgumentType.getInteger(c, "tab"),
                                        StringArgumentType.getString(c, "clon"))))))))
                .then(Commands.literal("import")
                    .then(Commands.argument("nombre", StringArgumentType.word())
                        .executes(c -> show(c.getSource(), PackManager.dryRun(
                                world(c.getSource().getServer()), StringArgumentType.getString(c, "nombre"))))
                        .then(Commands.literal("confirm")
                            .executes(c -> show(c.getSource(), PackManager.queue(
                                    world(c.getSource().getServer()), StringArgumentType.getString(c, "nombre"))))))))
        );
    }

    /** Aplica la importacion confirmada ANTES de que arranque el servidor. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void aboutToStart(ServerAboutToStartEvent e) {
        // Highest priority lets the queued import run ahead of other listeners of the same event.
        PackManager.applyPending(world(e.getServer()));
    }
}
