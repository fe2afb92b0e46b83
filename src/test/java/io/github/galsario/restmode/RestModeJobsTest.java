/*
 * Runs the mod's rest behaviour end to end on the stub client. A test sets config values, ticks at
 * 50 ms a tick, and sends keys, clicks, scrolls and focus changes. It then checks the game
 * options, the master volume, the last frame's recorded draw calls and the saved TOML. Rest is
 * read from particles being minimal, so most tests first tick until that holds. The settings
 * screen comes from the registered config screen factory and is driven by clicking fixed points on
 * the 640x360 scaled GUI.
 */
package io.github.galsario.restmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class RestModeJobsTest extends GameTestBase {
    @Test
    void loadingWritesTheConfigFileAndRegistersTheSettingsScreen() {
        // LOADED_TOML is the file as mod loading wrote it once for the JVM. TOML itself is deleted
        // and reloaded before every test, so only the loaded copy shows what loading produced.
        for (String section : List.of("afk", "fps", "transition", "behavior", "sound", "overlay", "performance")) {
            assertTrue(LOADED_TOML.contains("[" + section + "]"), section);
        }
        assertTrue(LOADED_TOML.contains("lightThresholdSeconds = 20"));
        assertTrue(LOADED_TOML.contains("exitRestModeOn = \"any_activity\""));
        assertTrue(LOADED_TOML.contains("#Seconds to fully mute sound"));
        // openSettings asks the first loaded mod for its ConfigScreenFactory, so getting this
        // screen back shows the factory was registered.
        assertInstanceOf(RestModeConfigScreen.class, openSettings(null));
    }

    @Test
    void overlayFolderReadmeIsWrittenAfterFiveSeconds() throws IOException {
        // 101 ticks at 50 ms is just over 5 seconds, enough for the README that the static setup
        // wrote with other text to be replaced.
        tick(101);
        assertTrue(Files.readString(OVERLAY.resolveSibling("README.txt")).contains("Required file name: sleep_overlay.png"));
        // A README the user has edited is kept: calling ensureOverlayFolder again leaves its text
        // as it was.
        Files.writeString(OVERLAY.resolveSibling("README.txt"), "my own notes\n");
        RestModeFiles.ensureOverlayFolder();
        assertEquals("my own notes\n", Files.readString(OVERLAY.resolveSibling("README.txt")));
    }

    @Test
    void idleRestStepsTheFrameLimitDownDeepensAndAKeyRestoresEverything() {
        // A step of 10 makes each tick lower the limit by 10 from the user's 120.
        RestModeConfig.RAMP_DOWN_STEP.set(10);
        tickUntil(this::resting);
        assertEquals(5, mc.options.simulationDistance().get());
        List<Integer> limits = new ArrayList<>(List.of(fps()));
        while (limits.size() < 10) {
            tick(1);
            limits.add(fps());
        }
        // The first sample already reads 110, so one step is taken by the tick that starts rest;
        // the limit then stops at 30 during light rest.
        assertEquals(List.of(110, 100, 90, 80, 70, 60, 50, 40, 30, 30), limits);
        // Deep rest, after the 10-second threshold set for tests, brings the limit down to 10.
        tickUntil(() -> fps() == 10);
        // No tick follows the key: the press alone restores the frame limit, the particles and the
        // simulation distance that rest lowered to 5.
        key(GLFW.GLFW_KEY_W);
        assertEquals(120, fps());
        assertEquals(ParticleStatus.ALL, mc.options.particles().get());
        assertEquals(12, mc.options.simulationDistance().get());
    }

    @Test
    void unfocusedRestEndsWhenFocusReturns() {
        RestModeConfig.RAMP_DOWN_STEP.set(10);
        // With the window unfocused, the 1-second unfocused threshold starts rest well before the
        // 5-second idle threshold would.
        mc.setWindowActive(false);
        tickUntil(() -> fps() == 10);
        mc.setWindowActive(true);
        tickUntil(() -> fps() == 120 && !resting());

        // A user limit under the rest FPS is never raised, and then nothing fades or dims.
        mc.options.framerateLimit().set(8);
        mc.setWindowActive(false);
        tickUntil(this::resting);
        tick(3);
        assertEquals(8, fps());
        assertEquals(1f, volume());
        assertEquals(List.of(), frame());
        mc.setWindowActive(true);
        tickUntil(() -> !resting());

        // A stored 5 seconds counts as 15: no rest after 7 seconds.
        RestModeConfig.UNFOCUSED_SECONDS.set(5);
        mc.setWindowActive(false);
        tick(140);
        assertFalse(resting());
    }

    @Test
    void restFadesTheVolumeInEqualStepsAndActivityRestoresIt() {
        // A 1-second fade is 20 ticks, so each tick lowers the master volume by 1/20 = 0.05. The
        // first step is already taken when rest is first seen.
        RestModeConfig.SOUND_FADE_SECONDS.set(1);
        tickUntil(this::resting);
        for (int i = 1; i <= 5; i++) {
            assertEquals(1f - 0.05f * i, volume(), 1e-4f);
            tick(1);
        }
        // Turning the fade off mid-rest puts the volume back to full on the next tick.
        RestModeConfig.SOUND_FADE_ENABLED.set(false);
        tick(1);
        assertEquals(1f, volume());
        RestModeConfig.SOUND_FADE_ENABLED.set(true);
        // Turned back on, the fade starts again from 1: after 19 steps 0.05 is left, and two more
        // ticks reach 0.
        tick(19);
        assertTrue(volume() > 0f);
        tick(2);
        assertEquals(0f, volume());
        // Space restores full volume at once, without a tick.
        key(GLFW.GLFW_KEY_SPACE);
        assertEquals(1f, volume());
    }

    private float volume() {
        return mc.options.getSoundSourceVolume(SoundSource.MASTER);
    }

    @Test
    void escOnlyRestIgnoresOtherInputAndEscapeEndsItWithoutPausing() {
        RestModeConfig.REST_EXIT_MODE.set(RestExitMode.ESCAPE_ONLY.id);
        RestModeConfig.BLOCK_INPUT_DURING_ESC_REST.set(true);
        tickUntil(this::resting);
        // W is pressed and never released, yet the forward mapping is not held, so the player does
        // not walk during the tick.
        mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
        tick(1);
        assertFalse(mc.options.keyUp.isDown());
        click(100, 100);
        // Moving the player 20 blocks, clicking and scrolling do not end an escape-only rest
        // either.
        mc.player.setPos(new Vec3(20, 64, 20));
        mc.mouseHandler.onScroll(1);
        tick(25);
        assertTrue(resting());

        openSettings(null);
        // When not resting, this click and Backspace empty the light field. Here the field still
        // shows 5, so the blocked input is held back from screens too.
        click(400, 34);
        key(GLFW.GLFW_KEY_BACKSPACE);
        tick(1);
        assertTrue(frame().contains("drawString \"5\" 379 30"));
        // Closing the screen does not end the rest; only Escape does.
        mc.setScreen(null);
        assertTrue(resting());

        // Escape ends rest and restores 120 FPS, and no pause screen opens, although the keyboard
        // handler opens one on a plain Escape.
        key(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(resting());
        assertEquals(120, fps());
        assertNull(mc.screen);
    }

    @Test
    void restDimsTheScreenAndShowsTheOverlay() {
        tickUntil(this::resting);
        int previous = 0;
        for (int i = 0; i < 42; i++) {
            tick(1);
            String fill = frame().get(0);
            assertTrue(fill.startsWith("fill 0 0 640 360 #"), fill);
            // Characters 18 and 19 of the fill call are the alpha byte of its #AARRGGBB colour.
            // Over 42 ticks that alpha may only grow, up to 178 (0xB2).
            int alpha = Integer.parseInt(fill.substring(18, 20), 16);
            assertTrue(alpha >= previous && alpha <= 178, fill);
            previous = alpha;
        }
        // Once dimming is full, the frame is the 640x360 fill at alpha 0xB2 plus the overlay at
        // the default spot. Its x is (640 − 216) / 2 = 212 and its y is the 32 margin.
        assertEquals(List.of("fill 0 0 640 360 #B2000000",
                "blit restmode:sleep_overlay_processed 212 32 216 216 of 256x256 alpha 1.00"), frame());

        // An open pause screen draws nothing itself here and does not hide the dimming or the
        // overlay.
        mc.setScreen(new PauseScreen(true));
        tick(1);
        assertEquals(List.of("fill 0 0 640 360 #B2000000",
                "blit restmode:sleep_overlay_processed 212 32 216 216 of 256x256 alpha 1.00"), frame());
        // Each switch takes effect on the next frame, without leaving rest.
        RestModeConfig.CAT_OVERLAY_ENABLED.set(false);
        tick(1);
        assertEquals(List.of("fill 0 0 640 360 #B2000000"), frame());
        RestModeConfig.DIM_ENABLED.set(false);
        tick(1);
        assertEquals(List.of(), frame());
        // Without darkness the image alone still shows.
        RestModeConfig.CAT_OVERLAY_ENABLED.set(true);
        tickUntil(() -> frame().equals(List.of(
                "blit restmode:sleep_overlay_processed 212 32 216 216 of 256x256 alpha 1.00")));
    }

    @Test
    void customOverlayReplacesTheDefaultIsCleanedAndReloads() throws IOException {
        // A red square on a pale checkerboard.
        writePng(64, 48, (x, y) -> x >= 24 && x < 40 && y >= 16 && y < 32 ? 0xFFC00000
                : (x / 4 + y / 4) % 2 == 0 ? 0xFFF0F0F0 : 0xFFD8D8D8);
        // holdPreview shows the overlay without any rest, so the new file can be checked at once.
        holdPreview();
        // The blit names the source size, 64x48, once the custom file has been loaded.
        tickUntil(() -> blit().endsWith("of 64x48 alpha 1.00"));
        NativeImage texture = overlayTexture();
        // (10, 10) and (13, 10) fall on the two checker shades, F0 and D8, because 10/4 + 10/4 = 4
        // is even and 13/4 + 10/4 = 5 is odd; both become fully transparent.
        assertEquals(0, texture.getPixelRGBA(10, 10) >>> 24);
        assertEquals(0, texture.getPixelRGBA(13, 10) >>> 24);
        // The red square stays opaque. 0xFFC00000 in ARGB reads 0xFF0000C0 here because
        // NativeImage keeps red in the lowest byte.
        assertEquals(0xFF0000C0, texture.getPixelRGBA(30, 20));

        // A rewritten file is picked up while the preview runs.
        writePng(32, 32, (x, y) -> 0xFF203040);
        tickUntil(() -> blit().endsWith("of 32x32 alpha 1.00"));
        // A file that cannot be read as an image brings back the 256x256 default.
        Files.writeString(OVERLAY, "not a png");
        tickUntil(() -> blit().endsWith("of 256x256 alpha 1.00"));
    }

    @Test
    void settingsScreenSavesEachChangeAndReturnsToTheParent() throws IOException {
        mc.setScreen(new PauseScreen(true));
        Screen parent = mc.screen;
        Screen settings = openSettings(parent);
        // (320, 260) is the Preview button, which draws the overlay while the settings screen is
        // open.
        click(320, 260);
        tick(1);
        assertTrue(blit().startsWith("blit restmode:sleep_overlay_processed"));
        // Each click at x 320 presses one toggle or cycling button row once. The TOML lines
        // checked below show the result of these clicks and of the three slider clicks.
        for (int y : new int[] {80, 102, 124, 146, 212}) {
            click(320, y);
        }
        // Clicks near the right end of the size row and of the dim row give 10 and 0.9; a click at
        // the left end of the opacity row gives 0.1.
        click(419, 168);
        click(220, 190);
        click(419, 234);
        // Every change is already in the TOML while the screen is still open.
        String toml = toml();
        for (String line : List.of("exitRestModeOn = \"escape_only\"", "blockInputDuringEscRest = true",
                "catEnabled = false", "catPosition = \"top_right\"", "dimEnabled = false", "catSize = 10",
                "catOpacity = 0.1", "dimMaxAlpha = 0.9")) {
            assertTrue(toml.contains(line), line);
        }
        // With darkness and the image off, the preview draws neither.
        click(320, 260);
        tick(1);
        assertTrue(frame().stream().noneMatch(call -> call.startsWith("fill") || call.startsWith("blit")));

        // An empty light field keeps the stored values while the deep field is typed in.
        click(400, 34);
        key(GLFW.GLFW_KEY_BACKSPACE);
        click(400, 56);
        type("x5");
        assertEquals(10, RestModeConfig.AFK_DEEP_SECONDS.get());
        click(400, 34);
        type("x200");
        assertEquals(200, RestModeConfig.AFK_LIGHT_SECONDS.get());
        // Once light is 200, deep is stored as 201, one above light, rather than whatever its own
        // field holds.
        assertEquals(201, RestModeConfig.AFK_DEEP_SECONDS.get());
        assertTrue(toml().contains("deepThresholdSeconds = 201"));

        // (320, 346) is the button that closes the settings and returns to the screen they were
        // opened from.
        click(320, 346);
        assertSame(parent, mc.screen);
        GuiGraphics closed = new GuiGraphics();
        // Rendering the closed screen on its own shows the deep field with the stored 201.
        settings.render(closed, 0, 0, 0f);
        assertTrue(closed.calls().contains("drawString \"201\" 379 52"));
    }

    @Test
    void openingSettingsReplacesOldShippedDefaultsOncePerSession() throws Exception {
        // As at the first opening of a session.
        Field upgraded = RestModeConfigScreen.class.getDeclaredField("accidentalDefaultsUpgraded");
        // The flag is static, so it is cleared by reflection to act as if no settings screen had
        // been opened yet.
        upgraded.setAccessible(true);
        upgraded.set(null, false);
        RestModeConfig.CAT_OVERLAY_OPACITY.set(0.7);
        RestModeConfig.DIM_MAX_ALPHA.set(0.8);
        RestModeConfig.AFK_LIGHT_SECONDS.set(60);
        RestModeConfig.AFK_DEEP_SECONDS.set(180);
        RestModeConfig.UNFOCUSED_SECONDS.set(5);
        openSettings(null);
        // Each old stored value is replaced on opening: opacity 0.7 → 1.0, dim 0.8 → 0.7, light 60
        // → 20, deep 180 → 60 and unfocused 5 → 15. The replacement is also written to the TOML.
        assertEquals(1.0, RestModeConfig.CAT_OVERLAY_OPACITY.get());
        assertEquals(0.7, RestModeConfig.DIM_MAX_ALPHA.get());
        assertEquals(20, RestModeConfig.AFK_LIGHT_SECONDS.get());
        assertEquals(60, RestModeConfig.AFK_DEEP_SECONDS.get());
        assertEquals(15, RestModeConfig.UNFOCUSED_SECONDS.get());
        assertTrue(toml().contains("unfocusedThresholdSeconds = 15"));

        // Values the user then picks are kept when the screen is reopened or resized.
        click(353, 190);
        click(396, 234);
        Screen settings = openSettings(null);
        settings.init(mc, 800, 450);
        assertEquals(0.7, RestModeConfig.CAT_OVERLAY_OPACITY.get());
        assertEquals(0.8, RestModeConfig.DIM_MAX_ALPHA.get());
    }
}
