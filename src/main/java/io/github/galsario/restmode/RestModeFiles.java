/*
 * Manages the overlay folder under the Forge config directory. Its constants name the folder and
 * the image file, and the relative path serves as the default catImagePath. ensureOverlayFolder
 * creates the folder and writes a README describing the expected image. Any I/O failure there is
 * logged rather than thrown.
 */
package io.github.galsario.restmode;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

final class RestModeFiles {
    static final String OVERLAY_FOLDER_NAME = "restmode";
    static final String OVERLAY_FILE_NAME = "sleep_overlay.png";
    static final String OVERLAY_RELATIVE_PATH = OVERLAY_FOLDER_NAME + "/" + OVERLAY_FILE_NAME;

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String README_FILE_NAME = "README.txt";
    private static final String OLD_README_MARKER = "RestMode custom overlay image";

    private RestModeFiles() {
    }

    static void ensureOverlayFolder() {
        Path folder = FMLPaths.CONFIGDIR.get().resolve(OVERLAY_FOLDER_NAME);
        Path readme = folder.resolve(README_FILE_NAME);

        try {
            Files.createDirectories(folder);
            String readmeText = readmeText();
            if (Files.notExists(readme)) {
                Files.writeString(readme, readmeText);
            } else {
                String currentReadme = Files.readString(readme);
                // An existing README is replaced only if it differs and contains the marker text.
                // Files without the marker are kept, and since the new text lacks the marker, the
                // rewrite happens at most once.
                if (!currentReadme.equals(readmeText) && currentReadme.contains(OLD_README_MARKER)) {
                    Files.writeString(readme, readmeText);
                }
            }
        } catch (IOException e) {
            // The failure is only logged, so the folder or README may be missing afterwards.
            LOGGER.warn("Failed to create RestMode overlay folder or README", e);
        }
    }

    private static String readmeText() {
        return "Put your custom overlay image in this folder\n>.<\n"
                + "Required file name: " + OVERLAY_FILE_NAME + "\n"
                + "Required format: PNG (.png)\n";
    }
}
