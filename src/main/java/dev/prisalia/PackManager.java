package dev.prisalia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Exporta clones (customnpcs/clones/&lt;tab&gt;) con TODOS sus dialogos y misiones enlazados (una clausura),
 * y los importa con la logica de "arreglo": lo nuevo solo-se-añade y lo existente se CORRIGE, pero
 * antes se guarda un backup previo. Las facciones NO viajan (se reportan para crearlas a mano).
 */
public class PackManager {

    public static final String ROOT = "customnpcs";
    private static final String[] KINDS = {"clones", "dialogs", "quests"};
    /**
     * Matches a word key, an optional ":digits", an optional quote, a colon and a signed integer,
     * in both JSON and NBT text. For example, `"NextQuestId": "42"` gives key NextQuestId and id
     * 42.
     */
    private static final Pattern REF = Pattern.compile(
            "([A-Za-z0-9_]+)(?::\\d+)?\"?\\s*:\\s*\"?(-?\\d+)");
    private static final int MAX_FILES = 5000;

    public record Result(boolean ok, List<String> lines) {}

    public record Analysis(Map<String, byte[]> files, List<String> news, List<String> same,
                           List<String> updates, List<Path> replaced, List<String> conflicts) {}

    public static Path packsDir() {
        return FMLPaths.CONFIGDIR.get().resolve("cnpc_spawner").resolve("packs");
    }

    public static String safe(String s) {
        // Every character outside ASCII letters, digits, '_' and '-' becomes '_', including
        // accented letters. For example, "mi pack.v2" becomes "mi_pack_v2".
        return s.replaceAll("[^A-Za-z0-9_\\-]", "_");
    }

    private static String rel(Path base, Path p) {
        // Separators are forced to '/' so zip entry names and the prefix checks below match on
        // every OS.
        return base.relativize(p).toString().replace('\\', '/');
    }

    /** Se queda con la parte del nombre antes del primer punto ("496.json" -> "496"). */
    private static String stemFirst(String n) {
        int dot = n.indexOf('.');
        // Only the part before the first dot is kept, so "496.json.bak" also maps to id 496.
        return dot < 0 ? n : n.substring(0, dot);
    }

    /** "Al_B.json" / "Al_B.dat" -> "Al_B". */
    private static String stemLast(String n) {
        int dot = n.lastIndexOf('.');
        // A leading dot is not treated as an extension, so ".json" stays whole; "Al_B.json" gives
        // "Al_B".
        return dot <= 0 ? n : n.substring(0, dot);
    }

    // ── Exportar ─────────────────────────────────────────────────────────────
    /**
     * Exporta clones de una pestaña y TODO lo que necesitan: se parte de los clones y se siguen sus
     * referencias (dialogos, misiones) con una clausura iterativa, extrayendo cada archivo de donde
     * venga. Nunca se copia por rango ni por tab: solo lo que se va referenciando.
     *
     * <ul>
     *   <li>{@code tab} = la pestaña (carpeta clones/&lt;tab&gt;) de la que se toman los clones.</li>
     *   <li>{@code cloneName} = el nombre de archivo (sin extension) del clon a exportar. Si viene
     *       null, se exportan todos los clones de esa pestaña.</li>
     * </ul>
     */
    public static Result export(Path world, String packName, int tab, String cloneName) {
        List<String> out = new ArrayList<>();
        try {
            Path cn = world.resolve(ROOT);
            Path tabDir = cn.resolve("clones").resolve(String.valueOf(tab));
            if (!Files.isDirectory(tabDir)) {
                return new Result(false, List.of("No existe " + rel(world, tabDir)));
            }

            // ── Semillas del clon: UN clon concreto si se pide, o todos los de esa pestaña. ──
            LinkedHashSet<Path> set = new LinkedHashSet<>();
            try (Stream<Path> s = Files.list(tabDir)) {
                s.filter(Files::isRegularFile).sorted().forEach(p -> {
                    // Clone names are compared after removing only the last extension.
                    if (cloneName == null || stemLast(p.getFileName().toString()).equals(cloneName)) {
                        set.add(p);
                    }
                });
            }
            if (set.isEmpty()) {
                return new Result(false, List.of("No se encontro ningun clon"
                        + (cloneName != null ? " llamado '" + cloneName + "'" : "")
                        + " en la pestaña " + tab));
            }
            int clonesCount = set.size();

            // ── indice de dialogos y misiones por Id (busqueda global en todas las pestañas).
            //    Se construye una sola vez por peticion. ──
            Map<String, Map<Integer, Path>> index = new HashMap<>();
            // These keys must equal the type strings passed to link; otherwise index.get returns
            // null.
            index.put("dialog", indexIds(cn.resolve("dialogs")));
            index.put("quest", indexIds(cn.resolve("quests")));

            // ── clausura de referencias ──
            Deque<Path> queue = new ArrayDeque<>(set);
            TreeSet<String> unresolved = new TreeSet<>();
            TreeSet<Integer> factions = new TreeSet<>();
            List<String> unreadable = new ArrayList<>();

            // The size cap is checked only between files, so the set can pass MAX_FILES while one
            // file's references are linked. Paths still queued at the cap are zipped but never
            // scanned.
            while (!queue.isEmpty() && set.size() < MAX_FILES) {
                Path p = queue.poll();
                String text = readText(p);
                if (text == null) {
                    unreadable.add(rel(world, p));
                    continue;
                }
                Matcher m = REF.matcher(text);
                while (m.find()) {
                    String key = m.group(1).toLowerCase(Locale.ROOT);
                    int id;
                    try {
                        // The digits can exceed int range; such matches are skipped instead of
                        // failing the export.
                        id = Integer.parseInt(m.group(2));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    // Id 0 still goes through link but is never reported as unresolved, and it is
                    // never listed as a faction.
                    if (id < 0) continue; // los Ids negativos no apuntan a ningun archivo
                    // Keys are matched by substring after lower-casing, so a key containing both
                    // words is linked as a dialog and as a quest.
                    if (key.contains("faction") && id > 0) factions.add(id);
                    if (key.contains("dialog")) link("dialog", id, index, set, queue, unresolved);
                    if (key.contains("quest")) link("quest", id, index, set, queue, unresolved);
                }
            }

            // ── empaquetar (se preserva la ruta relativa al mundo) ──
            Files.createDirectories(packsDir());
            Path zip = packsDir().resolve(safe(packName) + ".zip");
            int dialogs = 0, quests = 0;
            try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
                for (Path p : set) {
                    String rp = rel(world, p);
                    // Counts come from the path prefix; seed clones match neither prefix.
                    if (rp.startsWith("customnpcs/dialogs/")) dialogs++;
                    if (rp.startsWith("customnpcs/quests/")) quests++;
                    zos.putNextEntry(new ZipEntry(rp));
                    Files.copy(p, zos);
                    zos.closeEntry();
                }
                zos.putNextEntry(new ZipEntry("manifest.txt"));
                // The manifest holds the raw pack name, while the file name uses the sanitized
                // one.
                zos.write(("cnpc_spawner pack\nname=" + packName + "\ntab=" + tab
                        + "\nclones=" + clonesCount
                        + "\ndialogs=" + dialogs + "\nquests=" + quests + "\n")
                        .getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }

            out.add("Pack '" + safe(packName) + "' creado: " + clonesCount + " clon(es), "
                    + dialogs + " dialogo(s), " + quests + " mision(es).");
            out.add("Archivo: config/cnpc_spawner/packs/" + safe(packName) + ".zip");
            if (!unresolved.isEmpty()) {
                out.add("AVISO: IDs referenciados sin archivo encontrado: " + unresolved);
            }
            if (!factions.isEmpty()) {
                out.add("AVISO: facciones referenciadas (NO se incluyen, crealas en el destino"
                        + " con los mismos IDs): " + factions);
            }
            if (!unreadable.isEmpty()) {
                out.add("AVISO: archivos que no se pudieron leer: " + unreadable);
            }
            // When nothing was linked, a few sample file names are shown so the reference format
            // can be checked.
            if (dialogs + quests == 0) {
                out.add("No se detecto ningun dialogo ni mision enlazados. Si Juan los tiene, el"
                        + " formato no coincide con lo esperado.");
                out.add("Ejemplo de archivos en dialogs/: " + sample(cn.resolve("dialogs")));
                out.add("Ejemplo de archivos en quests/: " + sample(cn.resolve("quests")));
            }
            return new Result(true, out);
        } catch (Exception e) {
            PrisaLia.LOG.error("export fallo", e);
            return new Result(false, List.of("Error exportando: " + e));
        }
    }

    /** Resuelve un Id referenciado a su archivo (via indice global) y lo encola si aun no estaba. */
    private static void link(String type, int id, Map<String, Map<Integer, Path>> index,
                             Set<Path> set, Deque<Path> q, Set<String> unresolved) {
        Path target = index.get(type).get(id);
        if (target == null) {
            // Unresolved ids are reported as "dialog 12" or "quest 12".
            if (id > 0) unresolved.add(type + " " + id);
        } else if (set.add(target)) {
            q.add(target);
        }
    }

    /** Indice Id -> archivo, recorriendo TODO el arbol (no solo el tab del clon). */
    private static Map<Integer, Path> indexIds(Path dir) throws IOException {
        Map<Integer, Path> map = new HashMap<>();
        if (!Files.isDirectory(dir)) return map;
        try (Stream<Path> s = Files.walk(dir)) {
            s.filter(Files::isRegularFile).forEach(p -> {
                try {
                    // The first file the walk meets per id wins, so an id duplicated across tabs
                    // links to only one of them. Names without a numeric stem are not indexed.
                    map.putIfAbsent(Integer.parseInt(stemFirst(p.getFileName().toString())), p);
                } catch (NumberFormatException ignored) {}
            });
        }
        return map;
    }

    private static String sample(Path dir) {
        if (!Files.isDirectory(dir)) return "(carpeta inexistente)";
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).limit(4).map(p -> rel(dir, p)).toList().toString();
        } catch (IOException e) {
            return "(error)";
        }
    }

    /** Lee el archivo como texto: .dat/.nbt como NBT comprimido, el resto como UTF-8.
     *  Devuelve null si falla. */
    private static String readText(Path p) {
        String name = p.getFileName().toString().toLowerCase(Locale.ROOT);
        try {
            if (name.endsWith(".dat") || name.endsWith(".nbt")) {
                // NBT files are scanned through the tag's text form so the same pattern applies to
                // them.
                return NbtIo.readCompressed(p, NbtAccounter.unlimitedHeap()).toString();
            }
            return Files.readString(p, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ── Importar ─────────────────────────────────────────────────────────────
    /** Lee el pack y clasifica cada entrada: nueva, identica, correccion (update) o conflicto. */
    public static Analysis analyze(Path world, Path zip) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String name = e.getName();
                // Directories, names containing "..", and anything outside the three kinds are
                // dropped, including manifest.txt. A repeated entry name keeps its first position
                // but the last bytes.
                if (e.isDirectory() || name.contains("..") || !allowed(name)) continue;
                files.put(name, zin.readAllBytes());
            }
        }

        Path wn = world.normalize();
        // Indice de lo que ya hay en el MUNDO destino, por "tipo:id". Asi detectamos cuando el pack
        // trae un dialogo/mision que ya existe pero en otra ruta: se escribe en la ruta del pack y
        // se borra la copia vieja, para no duplicarlo en otra carpeta.
        Map<String, Path> destIds = new HashMap<>();
        for (String kind : new String[]{"dialogs", "quests"}) {
            Path dir = wn.resolve(ROOT).resolve(kind);
            if (Files.isDirectory(dir)) {
                try (Stream<Path> s = Files.walk(dir)) {
                    s.filter(Files::isRegularFile).forEach(p ->
                            destIds.putIfAbsent(kind + ":" + stemFirst(p.getFileName().toString()), p));
                }
            }
        }

        List<String> news = new ArrayList<>(), same = new ArrayList<>(), updates = new ArrayList<>(),
                conflicts = new ArrayList<>();
        List<Path> replaced = new ArrayList<>();
        for (var entry : files.entrySet()) {
            String name = entry.getKey();
            Path dest = wn.resolve(name).normalize();
            // Any entry that resolves outside the world is a conflict, and one conflict blocks the
            // whole pack.
            if (!dest.startsWith(wn)) {
                conflicts.add("ruta invalida: " + name);
                continue;
            }
            // An existing path counts as identical only if every byte matches; otherwise it is
            // overwritten as an update.
            if (Files.exists(dest)) {
                if (Arrays.equals(Files.readAllBytes(dest), entry.getValue())) same.add(name);
                else updates.add(name);
                continue;
            }
            // ruta libre: ¿el destino ya tiene este dialogo/mision (mismo Id) bajo otra ruta?
            String[] parts = name.split("/"); // customnpcs/<kind>/<tab>/<archivo>
            if (parts.length >= 3 && (parts[1].equals("dialogs") || parts[1].equals("quests"))) {
                Path other = destIds.get(parts[1] + ":" + stemFirst(parts[parts.length - 1]));
                if (other != null) {
                    updates.add(name); // correccion: se escribira aqui y se borrara la copia vieja
                    replaced.add(other);
                    continue;
                }
            }
            news.add(name);
        }
        return new Analysis(files, news, same, updates, replaced, conflicts);
    }

    private static boolean allowed(String name) {
        for (String k : KINDS) {
            if (name.startsWith(ROOT + "/" + k + "/")) return true;
        }
        return false;
    }

    /** Analiza SIN tocar nada: lo que se importaria, lo que se corregiria y los conflictos. */
    public static Result dryRun(Path world, String packName) {
        Path zip = packsDir().resolve(safe(packName) + ".zip");
        if (!Files.exists(zip)) {
            return new Result(false, List.of("No existe el pack " + safe(packName)
                    + " en config/cnpc_spawner/packs/"));
        }
        try {
            Analysis a = analyze(world, zip);
            List<String> out = new ArrayList<>();
            out.add("Pack '" + safe(packName) + "': " + a.news().size() + " nuevo(s), "
                    + a.updates().size() + " correccion(es) (sobrescriben lo existente), "
                    + a.same().size() + " identico(s).");
            a.updates().stream().limit(8).forEach(c -> out.add(" ~ " + c));
            if (a.updates().size() > 8) out.add(" ... y " + (a.updates().size() - 8) + " mas");
            if (!a.replaced().isEmpty()) {
                out.add("Se eliminaran " + a.replaced().size()
                        + " archivo(s) del destino con el mismo ID en otra ruta.");
            }
            a.conflicts().stream().limit(8).forEach(c -> out.add(" - " + c));
            if (a.conflicts().size() > 8) out.add(" ... y " + (a.conflicts().size() - 8) + " mas");
            if (!a.conflicts().isEmpty()) {
                out.add("NO se puede importar: rutas invalidas en el pack.");
                return new Result(false, out);
            }
            return new Result(true, out);
        } catch (Exception e) {
            return new Result(false, List.of("Error leyendo el pack: " + e));
        }
    }

    // ── Cola: se aplica al volver a abrir el mundo ────────────────────────────
    private static Path pendingFile(Path world) {
        return world.resolve("cnpc_spawner_pending.txt");
    }

    /** Encola un pack para aplicarlo en la proxima carga del mundo. */
    public static Result queue(Path world, String packName) {
        // The dry run runs first, so a pack with conflicts or a missing zip is never queued.
        Result check = dryRun(world, packName);
        if (!check.ok()) return check;
        try {
            Path f = pendingFile(world);
            List<String> cur = Files.exists(f) ? new ArrayList<>(Files.readAllLines(f)) : new ArrayList<>();
            // Names are stored sanitized and once, so queueing the same pack twice applies it
            // once.
            if (!cur.contains(safe(packName))) cur.add(safe(packName));
            Files.write(f, cur);
            List<String> out = new ArrayList<>(check.lines());
            out.add("Pack en cola. Se aplicara al CERRAR y VOLVER A ABRIR el mundo (o reiniciar el"
                    + " servidor); lo sobrescrito queda en la copia de seguridad previa.");
            return new Result(true, out);
        } catch (IOException e) {
            return new Result(false, List.of("No se pudo encolar: " + e));
        }
    }

    /**
     * Aplica los packs encolados. La cola solo se borra si todos se procesan sin error; si algo
     * falla, se conserva para el siguiente intento.
     */
    public static void applyPending(Path world) {
        Path f = pendingFile(world);
        if (!Files.exists(f)) return;
        try {
            List<String> names = Files.readAllLines(f);
            for (String name : names) {
                if (name.isBlank()) continue;
                Path zip = packsDir().resolve(safe(name) + ".zip");
                if (!Files.exists(zip)) {
                    PrisaLia.LOG.warn("[pack] {} no existe, se omite", name);
                    continue;
                }
                Analysis a = analyze(world, zip);
                // A bad pack is skipped alone; the remaining queued packs are still applied.
                if (!a.conflicts().isEmpty()) {
                    PrisaLia.LOG.error("[pack] {} tiene rutas invalidas, NO se aplica: {}",
                            name, a.conflicts());
                    continue;
                }
                // A pack that adds or changes nothing does not trigger a backup.
                if (a.news().isEmpty() && a.updates().isEmpty()) {
                    PrisaLia.LOG.info("[pack] {} no aporta nada nuevo", name);
                    continue;
                }
                // The full backup is taken per pack, before any deletion or write for that pack.
                backup(world);
                Path wn = world.normalize();
                // dialogo/mision que venia bajo otra ruta: borrar la copia vieja
                for (Path old : a.replaced()) Files.deleteIfExists(old);
                // escribir nuevos y correcciones (las mismas rutas se sobrescriben en su sitio)
                List<String> toWrite = new ArrayList<>(a.news());
                toWrite.addAll(a.updates());
                for (String n : toWrite) {
                    Path dest = wn.resolve(n).normalize();
                    // New tab folders from the pack may not exist yet in the destination.
                    Files.createDirectories(dest.getParent());
                    Files.write(dest, a.files().get(n));
                }
                PrisaLia.LOG.info("[pack] {} aplicado: {} nuevos, {} corregidos",
                        name, a.news().size(), a.updates().size());
            }
            // Reached only when every pack succeeded; any exception jumps to the catch and keeps
            // the file.
            Files.delete(f);
        } catch (Exception e) {
            PrisaLia.LOG.error("[pack] fallo aplicando packs pendientes (no se borra la cola)", e);
        }
    }

    private static void backup(Path world) throws IOException {
        Path dir = world.resolve("cnpc_spawner_backups");
        Files.createDirectories(dir);
        String name = "backup-" + LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
        Path zip = dir.resolve(name + ".zip");
        // Packs applied within the same second each keep their own backup.
        for (int i = 2; Files.exists(zip); i++) zip = dir.resolve(name + "-" + i + ".zip");
        // The whole clones, dialogs and quests trees are copied, not only the files the pack
        // touches.
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String kind : KINDS) {
                Path d = world.resolve(ROOT).resolve(kind);
                if (!Files.isDirectory(d)) continue;
                try (Stream<Path> s = Files.walk(d)) {
                    // The stream is iterated as an Iterable instead of with forEach so that the
                    // IOException from putNextEntry or copy can reach the caller.
                    for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                        zos.putNextEntry(new ZipEntry(rel(world, p)));
                        Files.copy(p, zos);
                        zos.closeEntry();
                    }
                }
            }
        }
        PrisaLia.LOG.info("[pack] backup en {}", zip);
    }

    /** Packs disponibles (nombres sin .zip). */
    public static List<String> listPacks() {
        List<String> out = new ArrayList<>();
        if (!Files.isDirectory(packsDir())) return out;
        try (Stream<Path> s = Files.list(packsDir())) {
            // The extension check is case-sensitive, so ".ZIP" files are not listed.
            s.filter(p -> p.toString().endsWith(".zip"))
                    .sorted()
                    .forEach(p -> out.add(stemLast(p.getFileName().toString())));
        } catch (IOException ignored) {}
        return out;
    }
}
