// Stand-in for Forge's FMLJavaModLoadingContext: what one mod registers while it is constructed.
package net.minecraftforge.fml.javafmlmod;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class FMLJavaModLoadingContext {
    private final String modId;
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
    }

    /**
     * Binds the spec to {@code <config dir>/<modid>-<type>.toml}.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        // This reads the file at once, while Forge loads registered configs later during loading.
        spec.load(FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> supplier) {
        extensionPoints.put(point, supplier);
    }

    /**
     * How the host finds what the mod registered, such as its config screen factory.
     */
    public <T> Optional<T> getExtensionPoint(Class<T> point) {
        return Optional.ofNullable(extensionPoints.get(point)).map(supplier -> point.cast(supplier.get()));
    }
}
