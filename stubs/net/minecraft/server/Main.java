// Stand-in host for Minecraft with NeoForge: loads the mod as FML does, builds the flat server
// with one op player connected through the client, ticks 20 times a second and runs console lines
// between ticks. Tests drive the same host with tick() and line().
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class Main {
    public final MinecraftServer server;
    public final ServerPlayer player;
    private final IEventBus gameBus = BusBuilder.builder().build();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public Main(Path gameDir) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        Path world = Files.createDirectories(gameDir.toAbsolutePath().resolve("world"));
        loadMods();
        server = new MinecraftServer(world);
        ServerLevel level = server.overworld();
        player = new ServerPlayer(level, "Admin", 4, 0.5, ServerLevel.SURFACE, 0.5);
        level.addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        Minecraft.getInstance().player = player;
        gameBus.post(new RegisterCommandsEvent(commands));
        gameBus.post(new ServerAboutToStartEvent(server));
    }

    /** Every classpath root with a mods.toml: each @Mod class gets a new mod bus, its subscribers the game bus. */
    private void loadMods() throws Exception {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(cl.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = Path.of(url.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(p).toString().replace(File.separatorChar, '.');
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, cl));
                }
            }
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod == null) continue;
                IEventBus modBus = BusBuilder.builder().build();
                // Only a public constructor taking a single IEventBus is found; FML also accepts
                // others, such as one that also takes a ModContainer.
                c.getConstructor(IEventBus.class).newInstance(modBus);
                for (Class<?> s : classes) {
                    EventBusSubscriber sub = s.getAnnotation(EventBusSubscriber.class);
                    // Every subscriber for this mod id goes on the game bus, whatever bus it asks
                    // for; NeoForge puts mod-bus subscribers on the mod bus.
                    if (sub != null && sub.modid().equals(mod.value())) gameBus.register(s);
                }
                modBus.post(new RegisterPayloadHandlersEvent());
            }
        }
    }

    public void tick() {
        server.tickCount++;
        gameBus.post(new ServerTickEvent.Post(server));
        server.getAllLevels().forEach(ServerLevel::printAdded);
    }

    /** Runs one console line; false once it says stop. */
    public boolean line(String line) {
        line = line.trim();
        String[] w = line.split(" +", 3);
        Minecraft mc = Minecraft.getInstance();
        try {
            switch (w[0]) {
                case "", "stop" -> { return !w[0].equals("stop"); }
                case "tp" -> {
                    String[] xyz = line.split(" +");
                    player.setPos(Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]), Double.parseDouble(xyz[3]));
                }
                case "click", "type" -> {
                    if (mc.screen == null) throw new IllegalStateException("No hay pantalla abierta");
                    AbstractWidget widget = mc.screen.children().get(Integer.parseInt(w[1]));
                    if (w[0].equals("click") && widget instanceof Button b) b.onPress();
                    if (w[0].equals("type") && widget instanceof EditBox e) e.setValue(w.length > 2 ? w[2] : "");
                    if (mc.screen != null) mc.print();
                }
                // A leading slash runs the line as the op player and anything else as the console,
                // unlike Minecraft's console, which drops the slash and always runs as itself.
                default -> commands.execute(line.replaceFirst("^/", ""),
                        new CommandSourceStack(server, line.startsWith("/") ? player : null));
            }
        } catch (Exception e) {
            server.print("Error: " + e.getMessage());
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        Main host = new Main(Path.of(args.length > 0 ? args[0] : "run"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {}
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            host.tick();
            for (String l; (l = lines.poll()) != null; ) if (!host.line(l)) return;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
    }
}
