package dev.prisalia;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable fields with defaults; intervalTicks 100 equals five seconds at twenty ticks per second.
 */
public class SpawnConfig {
    public boolean enabled = true;
    public int intervalTicks = 100;       // cada cuanto se intenta spawnear
    public int attemptsPerCycle = 3;      // intentos por ciclo
    public int minDistance = 24;          // distancia minima al jugador
    public int maxDistance = 48;
    public int maxNearbyTotal = 12;       // tope de NPCs nuestros cerca
    public int despawnDistance = 128;     // a partir de esta distancia se despawnea
    public List<SpawnRule> rules = new ArrayList<>();
}
