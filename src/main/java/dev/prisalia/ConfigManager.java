/*
 * Holds the one live spawn config in a volatile static field and moves it between a JSON file in
 * the config folder, network payload strings and callers. Every path that brings a config in,
 * whether from the file, a payload or the GUI, runs it through sanitize. Sanitize fills nulls and
 * clamps each number into a range, so readers of get() can rely on those bounds. Loading, saving
 * and replacing are synchronized on the class, while get() reads the field without locking.
 */
package dev.prisalia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.neoforged.fml.loading.FMLPaths;

public class ConfigManager {

    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Volatile so that get() sees a reference swapped by load() or replace() without taking the
     * lock.
     */
    private static volatile SpawnConfig current = new SpawnConfig();

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("cnpc_natural_spawns.json");
    }

    public static SpawnConfig get() {
        return current;
    }

    public static synchronized void load() {
        try {
            Path f = file();
            if (Files.exists(f)) {
                // A read or parse failure throws before the assignment, is logged below, and
                // leaves the previous config in place.
                current = sanitize(GSON.fromJson(Files.readString(f), SpawnConfig.class));
            } else {
                // Writes whatever current holds, which on first start is the default config.
                save(); // genera la plantilla por defecto
            }
        } catch (Exception e) {
            PrisaLia.LOG.error("No se pudo leer la config", e);
        }
    }

    public static synchronized void save() {
        try {
            // Errors are only logged, so replace() still applies the new config in memory even
            // when the write fails.
            Files.writeString(file(), GSON.toJson(current));
        } catch (Exception e) {
            PrisaLia.LOG.error("No se pudo guardar la config", e);
        }
    }

    /** Reemplaza la config en caliente (usado por la GUI). */
    public static synchronized void replace(SpawnConfig c) {
        current = sanitize(c);
        save();
    }

    /**
     * Throws on malformed JSON, which the save handler in Net reports to the sender; empty input
     * gives null from Gson, and sanitize turns that into defaults.
     */
    public static SpawnConfig parse(String json) {
        return sanitize(GSON.fromJson(json, SpawnConfig.class));
    }

    // ===== saneo / validacion =====

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static List<String> nz(List<String> l) {
        return l == null ? new ArrayList<>() : l;
    }

    /**
     * Matches v case-insensitively and returns the canonical spelling; null or unknown values fall
     * back to the first option, e.g. "night" becomes "NIGHT" and "dusk" becomes "ANY".
     */
    private static String opt(String v, String... ok) {
        if (v != null) {
            for (String s : ok) {
                if (s.equalsIgnoreCase(v)) return s;
            }
        }
        return ok[0];
    }

    static SpawnConfig sanitize(SpawnConfig c) {
        if (c == null) c = new SpawnConfig();
        if (c.rules == null) c.rules = new ArrayList<>();

        c.intervalTicks = clamp(c.intervalTicks, 20, 24000);
        c.attemptsPerCycle = clamp(c.attemptsPerCycle, 1, 20);
        c.minDistance = clamp(c.minDistance, 8, 128);
        // Order matters: each bound is clamped against the one fixed just before it, e.g. min 100
        // and max 50 give max 101, and despawn at least 109.
        c.maxDistance = clamp(c.maxDistance, c.minDistance + 1, 160);
        c.maxNearbyTotal = clamp(c.maxNearbyTotal, 1, 200);
        c.despawnDistance = clamp(c.despawnDistance, c.maxDistance + 8, 512);

        // Null entries are dropped first so the loop can dereference every rule.
        c.rules.removeIf(Objects::isNull);
        for (SpawnRule r : c.rules) {
            // Gives each rule an id, which CnpcBridge uses in its per-rule entity tag.
            if (r.id == null || r.id.isBlank()) r.id = SpawnRule.newId();
            if (r.cloneName == null) r.cloneName = "";

            r.weight = clamp(r.weight, 1, 10000);
            r.minGroup = clamp(r.minGroup, 1, 16);
            // Maxima are clamped against their already clamped minima so min never exceeds max,
            // e.g. minGroup 20 and maxGroup 3 both end up as 16.
            r.maxGroup = clamp(r.maxGroup, r.minGroup, 16);
            r.maxNearby = clamp(r.maxNearby, 1, 100);

            r.dimensions = nz(r.dimensions);
            r.biomes = nz(r.biomes);
            r.biomeBlacklist = nz(r.biomeBlacklist);
            r.floorBlocks = nz(r.floorBlocks);

            // The Y bounds have no fixed range, so an inverted pair is swapped rather than
            // clamped.
            if (r.minY > r.maxY) {
                int t = r.minY;
                r.minY = r.maxY;
                r.maxY = t;
            }
            r.minBlockLight = clamp(r.minBlockLight, 0, 15);
            r.maxBlockLight = clamp(r.maxBlockLight, r.minBlockLight, 15);
            r.minSkyLight = clamp(r.minSkyLight, 0, 15);
            r.maxSkyLight = clamp(r.maxSkyLight, r.minSkyLight, 15);

            r.time = opt(r.time, "ANY", "DAY", "NIGHT");
            r.weather = opt(r.weather, "ANY", "CLEAR", "RAIN", "THUNDER");
            r.sky = opt(r.sky, "ANY", "OPEN", "COVERED");
        }
        return c;
    }
}
