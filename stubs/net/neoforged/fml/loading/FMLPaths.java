// Stand-in for FML's paths: folders below the game dir that the host sets.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    /** The folder, created when missing. */
    public Path get() {
        try {
            return Files.createDirectories(gameDir.resolve(relative));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
