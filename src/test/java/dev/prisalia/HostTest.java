package dev.prisalia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in host on a temp game dir and drives it with typed lines and ticks. */
abstract class HostTest {
    @TempDir
    Path dir;
    Main host;

    @BeforeEach
    void start() throws Exception {
        // A new JVM would hold the default config in memory; the mod keeps it in a static field.
        FMLPaths.loadAbsolutePaths(dir.resolve("jvm"));
        ConfigManager.replace(new SpawnConfig());
        host = new Main(dir);
    }

    void run(String... lines) {
        for (String l : lines) host.line(l);
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) host.tick();
    }

    String out() {
        return String.join("\n", host.server.log);
    }

    /** Clicks the first widget of the open screen printed as [label]. */
    void click(String label) {
        var widgets = Minecraft.getInstance().screen.children();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).shown().equals("[" + label + "]")) {
                run("click " + i);
                return;
            }
        }
        throw new AssertionError("no hay boton " + label);
    }

    Path write(String path, String text) {
        try {
            Path p = dir.resolve(path);
            Files.createDirectories(p.getParent());
            return Files.writeString(p, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String read(String path) throws IOException {
        return Files.readString(dir.resolve(path));
    }

    /** Writes the config file and reloads it as an admin would. */
    void config(SpawnConfig c, SpawnRule... rules) {
        c.rules.addAll(List.of(rules));
        write("config/cnpc_natural_spawns.json", ConfigManager.GSON.toJson(c));
        run("cns reload");
    }

    SpawnRule rule(String clone) {
        write("world/customnpcs/clones/1/" + clone + ".json", "{}");
        SpawnRule r = new SpawnRule();
        r.cloneName = clone;
        return r;
    }

    List<Entity> npcs() {
        return host.server.overworld().getEntitiesOfClass(Entity.class, new AABB(-1e4, -100, -1e4, 1e4, 400, 1e4),
                e -> e.getTags().contains(CnpcBridge.TAG));
    }
}
