// Stand-in for Minecraft's ResourceManager: reads assets/<namespace>/<path> from the class path.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public InputStream open(ResourceLocation location) throws IOException {
        String name = "assets/" + location.getNamespace() + "/" + location.getPath();
        // Only the class path is searched, so no resource pack can override a file as in the game.
        InputStream stream = ResourceManager.class.getClassLoader().getResourceAsStream(name);
        if (stream == null) {
            throw new FileNotFoundException(location.toString());
        }
        return stream;
    }
}
