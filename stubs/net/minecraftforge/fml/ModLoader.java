// Stand-in for Forge's mod loading: constructs the @Mod classes and registers the event bus subscribers.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Finds the classes in the folder that holds META-INF/mods.toml, constructs each @Mod class and
 * registers each client @Mod.EventBusSubscriber on the event bus.
 */
public final class ModLoader {
    private static List<FMLJavaModLoadingContext> mods;

    private ModLoader() {
    }

    /**
     * Loads the mods on the first call; later calls return the same mods and load nothing.
     */
    public static synchronized List<FMLJavaModLoadingContext> loadMods() {
        if (mods != null) {
            return mods;
        }
        mods = new ArrayList<>();
        List<Class<?>> classes = findClasses();
        try {
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(mod.value());
                    type.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
                    mods.add(context);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct a mod", e);
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Each client subscriber is registered on the game event bus without checking its
            // modid, whereas Forge registers a subscriber only for the mod whose id it names, on
            // the bus it selects.
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                MinecraftForge.EVENT_BUS.register(type);
            }
        }
        return mods;
    }

    private static List<Class<?>> findClasses() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/mods.toml");
        if (modsToml == null) {
            throw new IllegalStateException("No META-INF/mods.toml on the class path");
        }
        try {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
            return classes;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Failed to scan the mod's classes", e);
        }
    }
}
