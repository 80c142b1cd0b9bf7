package dev.prisalia;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;

import noppes.npcs.api.IWorld;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.IEntity;

public class CnpcBridge {

    public static final String TAG = "prisalia";

    /** Spawnea el clon en el centro de {@code pos}. Devuelve la entidad o null si no se pudo. */
    public static Entity spawn(ServerLevel level, BlockPos pos, SpawnRule rule) {
        try {
            NpcAPI api = NpcAPI.Instance();
            if (api == null) return null;
            IWorld w = api.getIWorld(level);
            // The 0.5 offsets put the clone at the centre of the block in X and Z, while Y stays
            // on the block's floor.
            IEntity e = api.getClones().spawn(
                    pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    rule.cloneTab, rule.cloneName, w);
            if (e == null) return null;

            Entity mc = e.getMCEntity();
            // Two tags: the plain one marks every clone spawned here, and the second (for example
            // prisalia:<id>) ties it to its rule.
            mc.addTag(TAG);
            mc.addTag(TAG + ":" + rule.id);
            return mc;
        } catch (Throwable t) {
            PrisaLia.LOG.error("Fallo al spawnear clon {}:{}", rule.cloneTab, rule.cloneName, t);
            return null;
        }
    }

    /**
     * Lista los clones guardados de CustomNPCs leyendo su carpeta
     * {@code <mundo>/customnpcs/clones/<tab>/}. Devuelve entradas "tab:nombre".
     */
    public static List<String> listClones(MinecraftServer server) {
        List<String> out = new ArrayList<>();
        Path root = server.getWorldPath(LevelResource.ROOT).resolve("customnpcs").resolve("clones");
        if (!Files.isDirectory(root)) return out;

        try (Stream<Path> tabs = Files.list(root)) {
            // Paths sort as text, so tab 10 is listed before tab 2.
            tabs.filter(Files::isDirectory).sorted().forEach(tabDir -> {
                int tab;
                try {
                    // Only folders named by an integer count as tabs; that integer becomes the
                    // part before the colon.
                    tab = Integer.parseInt(tabDir.getFileName().toString());
                } catch (NumberFormatException e) {
                    return; // ignora carpetas que no son un numero de tab
                }
                // A folder that cannot be read is logged and skipped, and the other tabs are still
                // listed.
                try (Stream<Path> files = Files.list(tabDir)) {
                    files.filter(Files::isRegularFile).sorted().forEach(f -> {
                        String n = f.getFileName().toString();
                        int dot = n.lastIndexOf('.');
                        // With dot > 0, names with no extension or starting with a dot are
                        // skipped; only the last extension is cut, so Guard.json in tab 2 gives
                        // "2:Guard".
                        if (dot > 0) out.add(tab + ":" + n.substring(0, dot));
                    });
                } catch (Exception e) {
                    PrisaLia.LOG.error("Error leyendo {}", tabDir, e);
                }
            });
        } catch (Exception e) {
            PrisaLia.LOG.error("No se pudo listar clones", e);
        }
        return out;
    }
}
