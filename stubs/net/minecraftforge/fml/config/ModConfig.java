// Stand-in for Forge's ModConfig: the kinds of config file a mod registers.
package net.minecraftforge.fml.config;

public class ModConfig {
    /**
     * Forge also has COMMON and SERVER.
     */
    public enum Type {
        CLIENT
    }
}
