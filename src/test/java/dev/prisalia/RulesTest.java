/*
 * Tests the rules the jobs rest on, mostly by calling the code directly. It covers
 * ConfigManager.sanitize on a broken config and SpawnDirector.matches for one spot under each kind
 * of condition. It also covers the per-rule and total caps while the host ticks, and the
 * permission and JSON checks on the save payload. The matches helper builds a default rule, lets
 * each case set one field and tests it in the overworld.
 */
package dev.prisalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: sanitizing, rule conditions, caps and the save payload's checks. */
class RulesTest extends HostTest {

    @Test
    void sanitizeClampsInOrderAndFillsGaps() {
        SpawnConfig c = new SpawnConfig();
        c.intervalTicks = 5;
        c.minDistance = 1;
        c.maxDistance = 2;
        c.despawnDistance = 3;
        SpawnRule r = new SpawnRule();
        r.id = " ";
        r.cloneName = null;
        r.biomes = null;
        r.minGroup = 20;
        r.maxGroup = 2;
        r.minBlockLight = 9;
        r.maxBlockLight = 3;
        r.minSkyLight = -1;
        r.maxSkyLight = 99;
        r.minY = 100;
        r.maxY = -100;
        r.time = "night";
        r.weather = "dusk";
        r.sky = null;
        c.rules = new ArrayList<>(Arrays.asList(null, r));
        ConfigManager.sanitize(c);
        // Each distance is clamped after the one before it: 1 rises to 8, 2 is pushed above that
        // to 9, and 3 past that to 17; the interval 5 rises to 20.
        assertEquals(List.of(20, 8, 9, 17), List.of(c.intervalTicks, c.minDistance, c.maxDistance, c.despawnDistance));
        // The null entry is dropped.
        assertEquals(List.of(r), c.rules);
        // A blank id is replaced by a new one of 8 characters.
        assertEquals(8, r.id.trim().length());
        assertEquals("", r.cloneName);
        assertEquals(List.of(), r.biomes);
        // Pairs are fixed in different ways. Group 20..2 becomes 16..16 and block light 9..3
        // becomes 9..9, with the max raised to the min. Sky light -1..99 is clamped to 0..15, and
        // Y 100..-100 is swapped.
        assertEquals(List.of(16, 16, 9, 9, 0, 15, -100, 100),
                List.of(r.minGroup, r.maxGroup, r.minBlockLight, r.maxBlockLight, r.minSkyLight, r.maxSkyLight, r.minY, r.maxY));
        // Time is upper-cased, while an unknown weather and a null sky both become ANY.
        assertEquals(List.of("NIGHT", "ANY", "ANY"), List.of(r.time, r.weather, r.sky));
    }

    private boolean matches(BlockPos pos, Consumer<SpawnRule> set) {
        SpawnRule r = new SpawnRule();
        set.accept(r);
        return SpawnDirector.matches(r, host.server.overworld(), pos);
    }

    @Test
    void matchesPlaceBiomeAndFloor() {
        BlockPos p = new BlockPos(5, ServerLevel.SURFACE, 5);
        assertTrue(matches(p, r -> r.dimensions = List.of("minecraft:overworld")));
        assertFalse(matches(p, r -> r.dimensions = List.of("minecraft:the_nether")));
        assertTrue(matches(p, r -> r.maxY = p.getY()));
        assertFalse(matches(p, r -> r.minY = p.getY() + 1));
        // An invalid id is skipped rather than failing the rule, and the spot is in plains.
        assertTrue(matches(p, r -> r.biomes = List.of("Mal Id", "plains")));
        assertTrue(matches(p, r -> r.biomes = List.of("#minecraft:is_overworld")));
        assertFalse(matches(p, r -> r.biomes = List.of("#is_forest", "desert", "Mal Id")));
        // The blacklist wins over a matching whitelist, and "#is_overworld" without a namespace
        // still matches.
        assertFalse(matches(p, r -> { r.biomes = List.of("plains"); r.biomeBlacklist = List.of("#is_overworld"); }));
        assertTrue(matches(p, r -> r.floorBlocks = List.of("minecraft:grass_block")));
        assertTrue(matches(p, r -> r.floorBlocks = List.of("minecraft:stone", "#dirt")));
        assertFalse(matches(p, r -> r.floorBlocks = List.of("minecraft:stone", "#minecraft:logs")));
    }

    @Test
    void matchesLightTimeWeatherAndSky() {
        ServerLevel l = host.server.overworld();
        BlockPos open = new BlockPos(5, ServerLevel.SURFACE, 5), covered = new BlockPos(9, ServerLevel.SURFACE, 9);
        // Stone three blocks above the covered spot cuts its sky light to 0; the open spot keeps
        // 15 and has no block light.
        l.setBlock(covered.offset(0, 3, 0), Blocks.STONE.defaultBlockState());
        assertTrue(matches(open, r -> r.minSkyLight = 15));
        assertFalse(matches(covered, r -> r.minSkyLight = 1));
        assertTrue(matches(covered, r -> r.maxSkyLight = 0));
        assertFalse(matches(open, r -> r.minBlockLight = 1));
        assertTrue(matches(open, r -> r.sky = "OPEN"));
        assertFalse(matches(covered, r -> r.sky = "OPEN"));
        assertTrue(matches(covered, r -> r.sky = "COVERED"));
        assertFalse(matches(open, r -> r.sky = "COVERED"));
        assertTrue(matches(open, r -> r.time = "DAY"));
        assertFalse(matches(open, r -> r.time = "NIGHT"));
        // Day time 13000 counts as night.
        l.dayTime = 13000;
        assertTrue(matches(open, r -> r.time = "NIGHT"));
        assertFalse(matches(open, r -> r.time = "DAY"));
        assertTrue(matches(open, r -> r.weather = "CLEAR"));
        assertFalse(matches(open, r -> r.weather = "RAIN"));
        l.raining = true;
        assertTrue(matches(open, r -> r.weather = "RAIN"));
        assertFalse(matches(open, r -> r.weather = "CLEAR"));
        // Rain alone is not THUNDER; thundering must be set too.
        assertFalse(matches(open, r -> r.weather = "THUNDER"));
        l.thundering = true;
        assertTrue(matches(open, r -> r.weather = "THUNDER"));
    }

    @Test
    void capsStopSpawning() {
        SpawnRule r = rule("Guard");
        r.maxNearby = 1;
        SpawnConfig c = new SpawnConfig();
        c.intervalTicks = 20;
        c.attemptsPerCycle = 20;
        config(c, r);
        ticks(400);
        assertEquals(1, npcs().size());
        r.maxNearby = 100;
        c.maxNearbyTotal = 2;
        // config() appends to c.rules, so the list is cleared first or the rule would be added
        // twice.
        c.rules.clear();
        config(c, r);
        ticks(400);
        // The NPC from the first phase stays; with the rule cap lifted, the total cap of 2 lets
        // one more spawn.
        assertEquals(2, npcs().size());
    }

    @Test
    void savePayloadNeedsLevelTwoAndValidJson() throws Exception {
        String file = read("config/cnpc_natural_spawns.json");
        // Below level 2 the payload is ignored and the interval stays at 100.
        host.player.permissionLevel = 1;
        PacketDistributor.sendToServer(new Net.SavePayload("{\"intervalTicks\": 40}"));
        assertEquals(100, ConfigManager.get().intervalTicks);
        host.player.permissionLevel = 2;
        PacketDistributor.sendToServer(new Net.SavePayload("{\"intervalTicks\": "));
        assertEquals(100, ConfigManager.get().intervalTicks);
        // Invalid JSON leaves memory and file as they were and prints an error, not the saved
        // message.
        assertEquals(file, read("config/cnpc_natural_spawns.json"));
        assertTrue(out().contains("[CNS] JSON invalido: "));
        assertFalse(out().contains("guardadas"));
    }
}
