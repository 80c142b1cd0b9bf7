package dev.prisalia;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Regla de spawneo. */
public class SpawnRule {
    /**
     * Links spawned entities to this rule through their tag. Changing it makes them lose rule
     * limits.
     */
    public String id = newId();
    public boolean enabled = true;

    // --- Quien spawnear (clon de CNPC) ---
    public int cloneTab = 1;
    public String cloneName = "";
    public int weight = 50;
    /**
     * Inclusive range for group size.
     */
    public int minGroup = 1, maxGroup = 1;
    public int maxNearby = 4;
    public boolean despawn = true;

    // --- Condiciones (listas vacias = todo valido) ---
    public List<String> dimensions = new ArrayList<>();
    public List<String> biomes = new ArrayList<>();          // ids o #tags
    public List<String> biomeBlacklist = new ArrayList<>();
    public List<String> floorBlocks = new ArrayList<>();     // bloque bajo los pies: id o #tag
    public int minY = -64, maxY = 320;
    public int minBlockLight = 0, maxBlockLight = 15;
    public int minSkyLight = 0, maxSkyLight = 15;
    public String time = "ANY";      // ANY | DAY | NIGHT
    public String weather = "ANY";   // ANY | CLEAR | RAIN | THUNDER
    public String sky = "ANY";       // ANY | OPEN | COVERED

    /**
     * 8 characters taken from a random UUID.
     */
    public static String newId() {
        return UUID.randomUUID().toString().substring(0, 8);
    }
}
