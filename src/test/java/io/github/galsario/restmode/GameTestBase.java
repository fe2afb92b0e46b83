package io.github.galsario.restmode;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;

/**
 * Loads the mod once for the JVM as the game does, and gives each test a fresh game with a player,
 * the default config and short thresholds (light 5 s, deep 10 s, unfocused 1 s).
 */
abstract class GameTestBase {
    static final Path CONFIG;
    static final Path TOML;
    static final Path OVERLAY;
    static final List<FMLJavaModLoadingContext> MODS;
    static final String LOADED_TOML;

    static {
        try {
            // Config files go to a fresh temporary folder, made once per JVM.
            FMLPaths.setup(Files.createTempDirectory("restmode-game"));
            CONFIG = FMLPaths.CONFIGDIR.get();
            TOML = CONFIG.resolve("restmode-client.toml");
            OVERLAY = CONFIG.resolve("restmode/sleep_overlay.png");
            Files.createDirectories(OVERLAY.getParent());
            // Seeds a README in an older wording before loading; the jobs test expects it
            // rewritten after five seconds.
            Files.writeString(OVERLAY.resolveSibling("README.txt"), "RestMode custom overlay image\nold text\n");
            MODS = ModLoader.loadMods();
            // Kept from right after loading, since startGame deletes the file before every test.
            LOADED_TOML = Files.readString(TOML);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Static so that the next test's startGame can still reach the last game and leave its world.
     */
    static Minecraft mc;

    @BeforeEach
    void startGame() throws IOException {
        if (mc != null) {
            // Leaving the world undoes any rest the test before left.
            mc.player = null;
            mc.runTick();
        }
        mc = new Minecraft();
        Files.deleteIfExists(OVERLAY);
        // Deleting and reloading gives default values; unlike the line above, this throws when the
        // file is missing.
        Files.delete(TOML);
        RestModeConfig.SPEC.load(TOML);
        RestModeConfig.AFK_LIGHT_SECONDS.set(5);
        RestModeConfig.AFK_DEEP_SECONDS.set(10);
        RestModeConfig.UNFOCUSED_SECONDS.set(1);
        mc.player = new LocalPlayer();
        tick(1);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            mc.runTick();
            try {
                // 50 ms a tick keeps the game's 20 ticks a second, so 101 ticks are just over 5
                // seconds of real time.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Ticks until the condition holds, for at most 15 seconds.
     */
    void tickUntil(BooleanSupplier condition) {
        // 300 ticks of 50 ms make the 15 seconds; the assertion then fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            tick(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    boolean resting() {
        // Rest lowers particles to MINIMAL, so this reads as whether rest is on.
        return mc.options.particles().get() == ParticleStatus.MINIMAL;
    }

    int fps() {
        return mc.options.framerateLimit().get();
    }

    void key(int key) {
        mc.keyboardHandler.keyPress(key, GLFW.GLFW_PRESS);
        mc.keyboardHandler.keyPress(key, GLFW.GLFW_RELEASE);
    }

    void type(String text) {
        text.chars().forEach(c -> mc.keyboardHandler.charTyped((char) c));
    }

    void click(double x, double y) {
        mc.mouseHandler.onMove(x, y);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
    }

    /**
     * Opens the settings screen as Forge's mod list does, and holds the mouse on its Preview button.
     */
    void holdPreview() {
        openSettings(null);
        // The Preview button sits at 320, 260; the button is never released, so the preview stays
        // held.
        mc.mouseHandler.onMove(320, 260);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
    }

    Screen openSettings(Screen parent) {
        ConfigScreenHandler.ConfigScreenFactory factory =
                MODS.get(0).getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).orElseThrow();
        mc.setScreen(factory.screenFunction().apply(mc, parent));
        return mc.screen;
    }

    List<String> frame() {
        return mc.getLastFrame().calls();
    }

    /**
     * The last frame's overlay blit, or "" when there was none.
     */
    String blit() {
        return frame().stream().filter(call -> call.startsWith("blit")).findFirst().orElse("");
    }

    /**
     * The overlay image as the mod registered it, after its processing.
     */
    NativeImage overlayTexture() {
        return ((DynamicTexture) mc.getTextureManager()
                .getTexture(ResourceLocation.tryBuild(RestMode.MOD_ID, "sleep_overlay_processed"))).getPixels();
    }

    static String toml() throws IOException {
        return Files.readString(TOML);
    }

    /**
     * Writes a PNG whose pixels (ARGB) the function gives for each x and y.
     */
    static void writePng(int width, int height, IntBinaryOperator argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb.applyAsInt(x, y));
            }
        }
        ImageIO.write(image, "png", OVERLAY.toFile());
    }
}
