/*
 * Checks pack export and import against a small CustomNPCs tree in the temp world. Export follows
 * references from clones to dialogs and quests and zips the files it finds. Import first reports
 * what would change, and on confirm it only queues the pack in a pending file. The next host start
 * applies the queue: it backs up, writes the files, removes same-ID files at other paths and
 * clears the queue.
 */
package dev.prisalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.server.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Packs: export with the reference closure, list, dry run, confirm, and the next start applying them. */
class PacksTest extends HostTest {
    static final String CN = "world/customnpcs/";

    /** Guard reaches dialog 1, quest 2 (binary NBT), dialog 3, and quest 5 and faction 4 that have no file. */
    @BeforeEach
    void world() throws Exception {
        write(CN + "clones/1/Guard.json", "{\"Name\": \"Guard\", \"DialogId\": 1, \"FactionId\": 4}");
        // Other points at dialog 99, which has no file.
        write(CN + "clones/1/Other.json", "{\"DialogId\": 99}");
        write(CN + "dialogs/main/1.json", "{\"Quest\": 2}");
        // write makes the folders and an empty file and returns its path, which the NBT writer
        // then fills with the gzip-compressed quest.
        BinaryTagIO.writer().write(CompoundBinaryTag.builder().putInt("NextDialogId", 3).build(),
                write(CN + "quests/q/2.dat", ""), BinaryTagIO.Compression.GZIP);
        write(CN + "dialogs/main/3.json", "{\"QuestId\": 5}");
    }

    @Test
    void exportFollowsReferencesAndListsThePack() throws Exception {
        run("/cns pack export guardias 1 Guard", "/cns pack list");
        assertTrue(out().contains("[CNS] Pack 'guardias' creado: 1 clon(es), 2 dialogo(s), 1 mision(es)."));
        assertTrue(out().contains("[CNS] AVISO: IDs referenciados sin archivo encontrado: [quest 5]"));
        assertTrue(out().contains("(NO se incluyen, crealas en el destino con los mismos IDs): [4]"));
        assertTrue(out().endsWith("[CNS] Packs: guardias"));
        try (ZipFile zip = new ZipFile(dir.resolve("config/cnpc_spawner/packs/guardias.zip").toFile())) {
            // Entries follow the order the references were reached: the clone, its dialog 1, that
            // dialog's quest 2, the quest's next dialog 3, and the manifest last.
            assertEquals(List.of("customnpcs/clones/1/Guard.json", "customnpcs/dialogs/main/1.json",
                            "customnpcs/quests/q/2.dat", "customnpcs/dialogs/main/3.json", "manifest.txt"),
                    Collections.list(zip.entries()).stream().map(ZipEntry::getName).toList());
        }
        // With no clone name the whole tab is exported, so Other joins and its missing dialog 99
        // is reported too.
        run("/cns pack export todo 1");
        assertTrue(out().contains("[CNS] Pack 'todo' creado: 2 clon(es), 2 dialogo(s), 1 mision(es)."));
        assertTrue(out().contains("[CNS] AVISO: IDs referenciados sin archivo encontrado: [dialog 99, quest 5]"));
        // Both exports fail: the first names an absent clone, the second an absent tab folder.
        run("/cns pack export x 1 Nadie", "/cns pack export x 7");
        assertTrue(out().contains("[CNS] No se encontro ningun clon llamado 'Nadie' en la pestaña 1"));
        assertTrue(out().endsWith("[CNS] No existe customnpcs/clones/7"));
    }

    @Test
    void importAnalysesQueuesAndAppliesOnTheNextStart() throws Exception {
        run("/cns pack export guardias 1 Guard", "/cns pack export otro 1 Other");
        write(CN + "clones/1/Guard.json", "{\"Name\": \"Cambiado\"}");
        Files.delete(dir.resolve(CN + "clones/1/Other.json"));
        Files.delete(dir.resolve(CN + "quests/q/2.dat"));
        // write makes the old folder and an empty file, which the move replaces, so dialog 3 keeps
        // its content at another path.
        Files.move(dir.resolve(CN + "dialogs/main/3.json"), write(CN + "dialogs/old/3.json", ""),
                StandardCopyOption.REPLACE_EXISTING);
        run("/cns pack import guardias");
        // Quest 2 was deleted, so it is new. Guard changed and dialog 3 moved, so both are
        // corrections. Dialog 1 is identical, and the moved copy is the one file to remove.
        assertTrue(out().contains("[CNS] Pack 'guardias': 1 nuevo(s), 2 correccion(es) (sobrescriben lo existente), 1 identico(s)."));
        assertTrue(out().endsWith("[CNS] Se eliminaran 1 archivo(s) del destino con el mismo ID en otra ruta."));
        // Without confirm, import only reports and changes no file.
        assertTrue(read(CN + "clones/1/Guard.json").contains("Cambiado"));
        run("/cns pack import guardias confirm", "/cns pack import otro confirm");
        // Confirm only queues: both names are in the pending file in the order confirmed.
        assertEquals("guardias\notro", read("world/cnpc_spawner_pending.txt").trim());

        host = new Main(dir);
        assertTrue(read(CN + "clones/1/Guard.json").contains("\"DialogId\": 1"));
        assertTrue(Files.exists(dir.resolve(CN + "quests/q/2.dat")));
        assertTrue(Files.exists(dir.resolve(CN + "dialogs/main/3.json")));
        assertFalse(Files.exists(dir.resolve(CN + "dialogs/old/3.json")));
        assertTrue(Files.exists(dir.resolve(CN + "clones/1/Other.json")));
        assertFalse(Files.exists(dir.resolve("world/cnpc_spawner_pending.txt")));
        // one backup per pack, even within the same second: one keeps the state before both
        List<Path> backups = backups();
        assertEquals(2, backups.size());
        int before = 0;
        for (Path b : backups) {
            try (ZipFile zip = new ZipFile(b.toFile())) {
                if (new String(zip.getInputStream(zip.getEntry("customnpcs/clones/1/Guard.json")).readAllBytes()).contains("Cambiado")) before++;
            }
        }
        // Only the backup taken before guardias holds the changed Guard; the second was taken
        // after guardias restored it.
        assertEquals(1, before);

        // now the pack brings nothing: the queue empties with no new backup
        run("/cns pack import guardias confirm");
        host = new Main(dir);
        // The files already match the pack, so the queue is cleared and no backup is added.
        assertFalse(Files.exists(dir.resolve("world/cnpc_spawner_pending.txt")));
        assertEquals(backups, backups());
    }

    private List<Path> backups() throws Exception {
        try (Stream<Path> s = Files.list(dir.resolve("world/cnpc_spawner_backups"))) {
            return s.toList();
        }
    }
}
