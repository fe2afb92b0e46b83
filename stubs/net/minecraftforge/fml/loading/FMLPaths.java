// Stand-in for Forge's FMLPaths: the game folder and its config folder, set by the start.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Forge defines more paths than these two.
 */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private Path path;

    public Path get() {
        return path;
    }

    /**
     * Points both paths at the game folder, creating its config folder.
     */
    public static void setup(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath().normalize();
        CONFIGDIR.path = GAMEDIR.path.resolve("config");
        try {
            Files.createDirectories(CONFIGDIR.path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
