/*
 * Runs each admin job end to end on the host that HostTest starts. The jobs are the default config
 * on start, the /cns gui editor, /cns reload, and the spawning and despawning of tagged clones.
 * Each test begins in a fresh temp game dir and types commands, clicks widgets by their printed
 * label or ticks the world. It then checks the printed log, the config file on disk or the NPCs
 * found by their tag.
 */
package dev.prisalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** One test a job, typed into the host as an admin would. */
class JobsTest extends HostTest {

    @Test
    void loadWritesTheDefaultConfig() throws Exception {
        // The test writes nothing itself, so this file comes from the host start in HostTest, with
        // 100 ticks and no rules.
        SpawnConfig c = ConfigManager.GSON.fromJson(read("config/cnpc_natural_spawns.json"), SpawnConfig.class);
        assertEquals(100, c.intervalTicks);
        assertTrue(c.rules.isEmpty());
    }

    @Test
    void guiOpensTheFilledEditorForPlayersOnly() {
        write("world/customnpcs/clones/10/Mage.json", "{}");
        write("world/customnpcs/clones/2/Guard.json", "{}");
        SpawnRule r = new SpawnRule();
        r.cloneTab = 2;
        r.cloneName = "Guard";
        config(new SpawnConfig(), r);
        run("cns gui");
        // The line without a slash is expected to be refused as not coming from a player; the
        // slashed line below opens the editor with the one rule.
        assertTrue(out().endsWith("Error: Solo un jugador puede ejecutar este comando"));
        run("/cns gui");
        assertTrue(out().contains("Reglas (1)"));
        assertTrue(out().contains("[> Guard]"));
        // the clone list is "10:Mage", "2:Guard": the option after the last wraps to the first
        click("Clon: 2:Guard");
        assertTrue(out().contains("[Clon: 10:Mage]"));
    }

    @Test
    void editorFieldsAndSave() throws Exception {
        rule("Guard");
        run("/cns gui");
        click("Nueva");
        // one rule: 0 rule, 1-2 arrows, 3-5 Nueva Dup Borrar, 6-8 tabs, then the fields
        run("type 11 7", "type 12 -");     // Peso, Grupo min: "-" keeps the value
        click("Condiciones");
        run("type 10 #is_forest, ,plains"); // Biomas / #tags
        click(">");
        // The time button moves on with each click, so ANY becomes the DAY that is saved.
        click("Hora: ANY");
        click("Guardar");
        assertTrue(out().contains("[CNS] Reglas guardadas y aplicadas."));
        SpawnRule r = ConfigManager.parse(read("config/cnpc_natural_spawns.json")).rules.get(0);
        assertEquals("Guard", r.cloneName);
        assertEquals(7, r.weight);
        // Field 12 got "-", so minGroup keeps the 1 a new rule has.
        assertEquals(1, r.minGroup);
        // The blank item between the commas is dropped and the rest are trimmed, so "#is_forest,
        // ,plains" yields two entries.
        assertEquals(List.of("#is_forest", "plains"), r.biomes);
        assertEquals("DAY", r.time);
    }

    @Test
    void editorRuleListScrollsDuplicatesDeletesAndCancels() throws Exception {
        run("/cns gui");
        for (int i = 0; i < 7; i++) click("Nueva");
        // the new rule is the bottom visible row; scrolling up hides it
        assertTrue(out().contains("[> <sin clon>]"));
        int before = out().length();
        click("▲");
        assertFalse(out().substring(before).contains("[> <sin clon>]"));
        click("Dup");
        click("Borrar");
        click("Borrar");
        // Seven new rules, one duplicate and two deletions leave six.
        assertTrue(out().contains("Reglas (6)"));
        click("Cancelar");
        assertTrue(out().endsWith("(pantalla cerrada)"));
        // Cancel closed the editor without saving, so the file still has no rules.
        assertTrue(ConfigManager.parse(read("config/cnpc_natural_spawns.json")).rules.isEmpty());
    }

    @Test
    void reloadRereadsTheFile() {
        SpawnConfig c = new SpawnConfig();
        c.intervalTicks = 40;
        write("config/cnpc_natural_spawns.json", ConfigManager.GSON.toJson(c));
        run("/cns reload");
        assertEquals(40, ConfigManager.get().intervalTicks);
        assertTrue(out().endsWith("[CNS] Config recargada."));
    }

    @Test
    void spawnsATaggedCloneOnTheRing() {
        SpawnRule r = rule("Guard");
        SpawnConfig c = new SpawnConfig();
        c.intervalTicks = 20;
        config(c, r);
        // Polls every 20 ticks, the configured interval, for at most 50 rounds (1000 ticks),
        // stopping at the first tagged NPC; get(0) below fails if none came.
        for (int i = 0; i < 50 && npcs().isEmpty(); i++) ticks(20);
        Entity e = npcs().get(0);
        assertTrue(e.getTags().contains("prisalia:" + r.id));
        double d = Math.hypot(e.getX() - host.player.getX(), e.getZ() - host.player.getZ());
        assertTrue(d >= 23 && d <= 50, "distancia " + d);
        assertTrue(out().contains("+ Guard [prisalia, prisalia:" + r.id + "]"));
    }

    @Test
    void despawnsFarNpcsUnlessTheirRuleKeepsThem() {
        SpawnRule gone = rule("Gone"), kept = rule("Kept");
        // Both rules are disabled, so nothing new spawns; the three NPCs are placed by hand, two
        // at x 30 and one at x 2030.
        gone.enabled = kept.enabled = false;
        kept.despawn = false;
        config(new SpawnConfig(), gone, kept);
        var level = host.server.overworld();
        CnpcBridge.spawn(level, new BlockPos(30, 64, 0), gone);
        CnpcBridge.spawn(level, new BlockPos(30, 64, 0), kept);
        CnpcBridge.spawn(level, new BlockPos(2030, 64, 0), gone);
        run("tp 2000 64 0");
        ticks(600);
        // After the teleport to x 2000, the NPCs at x 30 are 1970 blocks away. That Gone is
        // removed, and Kept stays because its rule has despawn off. The Gone at x 2030 is 30
        // blocks from the player and stays.
        assertEquals(List.of("Kept", "Gone"), npcs().stream().map(e -> e.toString().split(" ")[0]).toList());
        assertTrue(out().contains("- Gone"));
    }
}
