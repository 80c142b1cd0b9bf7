/*
 * Defines the two custom payloads that carry spawn config JSON between server and client,
 * registers their handlers, and adds the /cns gui and /cns reload commands. The gui command
 * serializes the live config and the clone list read from the world folder into an OpenGuiPayload,
 * and the client builds its screen from that payload. A SavePayload's config is parsed, sanitized
 * and installed by the server only when its sender has permission level 2.
 */
package dev.prisalia;

import com.mojang.brigadier.CommandDispatcher;

import io.netty.buffer.ByteBuf;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = PrisaLia.MODID)
public class Net {

    /**
     * 1 << 20 = 1,048,576; every string field in both codecs uses this as its length limit.
     */
    private static final int MAX = 1 << 20; // longitud maxima de cada cadena JSON

    /**
     * Payload servidor -> cliente: abre la GUI. Lleva la config y la lista de
     * clones del servidor, para que la GUI arranque ya rellena.
     */
    public record OpenGuiPayload(String config, String clones) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenGuiPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(PrisaLia.MODID, "open_gui"));
        /**
         * The composite's field order sets the wire order: config first, then clones.
         */
        public static final StreamCodec<ByteBuf, OpenGuiPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(MAX), OpenGuiPayload::config,
                ByteBufCodecs.stringUtf8(MAX), OpenGuiPayload::clones,
                OpenGuiPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Payload cliente -> servidor: guarda la nueva config (solo admins). */
    public record SavePayload(String config) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SavePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(PrisaLia.MODID, "save"));
        public static final StreamCodec<ByteBuf, SavePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(MAX), SavePayload::config,
                SavePayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void register(RegisterPayloadHandlersEvent e) {
        PayloadRegistrar r = e.registrar("1");

        // servidor -> cliente
        r.playToClient(OpenGuiPayload.TYPE, OpenGuiPayload.CODEC,
                (OpenGuiPayload p, IPayloadContext ctx) -> ClientHooks.open(p));

        // cliente -> servidor
        r.playToServer(SavePayload.TYPE, SavePayload.CODEC,
                (SavePayload p, IPayloadContext ctx) -> {
                    // Checked on the server because any client can send this payload; senders
                    // below level 2 are dropped with no reply.
                    if (!ctx.player().hasPermissions(2)) return;
                    try {
                        // parse throws on malformed JSON before replace runs, so a bad payload
                        // leaves the live config unchanged and the error text is sent back to the
                        // sender.
                        ConfigManager.replace(ConfigManager.parse(p.config()));
                        ctx.player().sendSystemMessage(Component.literal("[CNS] Reglas guardadas y aplicadas."));
                    } catch (Exception ex) {
                        ctx.player().sendSystemMessage(Component.literal("[CNS] JSON invalido: " + ex.getMessage()));
                    }
                });
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        // PackCommand registers the same cns root, and Brigadier merges literals of the same name,
        // so gui, reload and pack all end up under one node.
        d.register(Commands.literal("cns")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("gui").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // Both strings come from the pretty-printing Gson, and the clone list is read
                    // from disk on every use as "tab:name" entries.
                    PacketDistributor.sendToPlayer(p, new OpenGuiPayload(
                            ConfigManager.GSON.toJson(ConfigManager.get()),
                            ConfigManager.GSON.toJson(CnpcBridge.listClones(p.getServer()))));
                    return 1;
                }))
                .then(Commands.literal("reload").executes(ctx -> {
                    // load() only logs a read failure, so this success message is sent even when
                    // the file could not be parsed.
                    ConfigManager.load();
                    ctx.getSource().sendSuccess(() -> Component.literal("[CNS] Config recargada."), true);
                    return 1;
                })));
    }
}
