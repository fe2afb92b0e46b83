/*
 * Lowers the client's frame-rate cap, particle setting and simulation distance when the player is
 * idle or the window is unfocused, and fades master volume and a dim alpha while resting; activity
 * puts everything back. Input events and the end-of-tick handler feed activity into markActivity,
 * which resets the idle clock and restores captured settings and volume at once. The tick handler
 * runs rest decisions at most once per second but steps FPS, volume and dim every tick. Original
 * option values are captured once per rest and cleared on restore, so repeated enterRestMode calls
 * never record already-lowered values. In Esc-only exit mode, other input and movement do not end
 * rest, and keyboard input can be swallowed.
 */
package io.github.galsario.restmode;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = RestMode.MOD_ID, value = Dist.CLIENT)
public class FpsHandler {
    private static final long STATE_CHECK_INTERVAL_MS = 1000L;
    /**
     * A configured unfocused delay of exactly 5 seconds is read as 15 by
     * getEffectiveUnfocusedSeconds; any other value is used as is.
     */
    private static final int OLD_UNFOCUSED_DEFAULT_SECONDS = 5;
    private static final int NEW_UNFOCUSED_DEFAULT_SECONDS = 15;
    /**
     * Idle time is now minus this value, compared in updateRestState against the light and deep
     * thresholds.
     */
    private static long lastActivityTime = System.currentTimeMillis();
    /**
     * Zero means focus was present at the last state check; otherwise it holds the time a check
     * first saw the window unfocused.
     */
    private static long unfocusedSince = 0L;
    /**
     * Zero makes the next tick run a state check straight away.
     */
    private static long nextStateCheckTime = 0L;

    /**
     * The -1 and null values mean nothing is captured; real values exist only while
     * settingsCaptured is true.
     */
    private static int originalFps = -1;
    private static int originalSimulationDistance = -1;
    private static boolean settingsCaptured = false;
    private static boolean reduced = false;
    /**
     * -1 turns stepFpsDown off.
     */
    private static int targetFps = -1;

    /**
     * NaN means there is no earlier sample, so the first mouse reading cannot count as movement.
     */
    private static double prevMouseX = Double.NaN;
    private static double prevMouseY = Double.NaN;
    private static Vec3 prevPosition = Vec3.ZERO;
    private static Vec3 prevLookAngle = Vec3.ZERO;

    /**
     * -1 means no fade is in progress; currentVolume is the last value written to the master
     * volume.
     */
    private static float originalVolume = -1f;
    private static float currentVolume  = 1f;
    private static boolean volumeReduced = false;

    /**
     * False until the first tick that has a player, which only records a baseline.
     */
    private static boolean hadPlayer = false;
    private static ParticleStatus originalParticles = null;
    private static float dimAlpha = 0f; // 0.0-1.0
    /**
     * A pause screen opening before this time is replaced with no screen.
     */
    private static long suppressPauseScreenUntilMs = 0L;

    // Current dim alpha
    public static float getDimAlpha() {
        return dimAlpha;
    }

    /**
     * Also true when the FPS target equals the original cap, in which case nothing actually fades.
     */
    public static boolean isReduced() {
        return reduced;
    }
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        boolean escapeKey = event.getKey() == GLFW.GLFW_KEY_ESCAPE;
        if (blockKeyboardInputIfNeeded(escapeKey, event)) return;
        if (event.getAction() != GLFW.GLFW_RELEASE) {
            if (escapeKey && shouldStayRestingUntilEscape()) {
                cancelIfPossible(event);
                suppressPauseScreenUntilMs = System.currentTimeMillis() + 500L;
            }
            handleUserInput(escapeKey);
        }
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Post event) {
        handleUserInput(false);
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        handleUserInput(false);
    }

    @SubscribeEvent
    public static void onScreenKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        boolean escapeKey = event.getKeyCode() == GLFW.GLFW_KEY_ESCAPE;
        if (blockKeyboardInputIfNeeded(escapeKey, event)) return;
        handleUserInput(escapeKey);
    }

    @SubscribeEvent
    public static void onScreenMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        handleUserInput(false);
    }

    @SubscribeEvent
    public static void onScreenMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        handleUserInput(false);
    }

    @SubscribeEvent
    public static void onScreenMouseDragged(ScreenEvent.MouseDragged.Pre event) {
        handleUserInput(false);
    }

    @SubscribeEvent
    public static void onScreenCharacterTyped(ScreenEvent.CharacterTyped.Pre event) {
        // Typed characters are only blocked during the lock; they never count as activity.
        blockKeyboardInputIfNeeded(false, event);
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof PauseScreen && System.currentTimeMillis() < suppressPauseScreenUntilMs) {
            // Dropping the screen keeps the game running when Escape has just ended Esc-only rest.
            event.setNewScreen(null);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Running only in the END phase keeps all of this to once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            // Without a player every setting and fade is put back and the baselines are cleared,
            // so the next world starts with a fresh idle clock.
            restoreRestSettingsImmediate(mc);
            restoreVolumeImmediate(mc);
            dimAlpha = 0f;
            prevMouseX = Double.NaN;
            prevMouseY = Double.NaN;
            prevPosition = Vec3.ZERO;
            prevLookAngle = Vec3.ZERO;
            hadPlayer = false;
            lastActivityTime = System.currentTimeMillis();
            nextStateCheckTime = 0L;
            return;
        }
        long now = System.currentTimeMillis();
        if (!hadPlayer) {
            initializeActivityBaseline(mc, now);
            // Returning here keeps stale previous samples from counting as movement on the first
            // tick.
            return;
        }

        if (shouldBlockInputDuringEscRest()) {
            // Releasing mappings every tick stops keys held before the lock from acting while it
            // lasts.
            applyInputLock(mc);
        }

        // While resting and focused, check for activity every tick
        if (reduced && mc.isWindowActive()) {
            // Checking every tick lets movement end rest within one tick instead of up to a second
            // later.
            detectActivity(mc);
        }
        // Throttle state checks to once per second
        if (now >= nextStateCheckTime) {
            // The next check is scheduled first, since markActivity inside detectActivity may push
            // it further out.
            nextStateCheckTime = now + STATE_CHECK_INTERVAL_MS;
            detectActivity(mc);
            // Activity is detected before the rest decision, so movement in the same second resets
            // the idle clock before it is compared.
            updateRestState(mc, now);
        }
        stepFpsDown(mc);
        stepVolume(mc);
        stepDim();
    }

    /**
     * Ignored without a player or window focus. The Esc-only test is taken before markActivity,
     * because markActivity clears reduced and the test would then read false. Escape clears the
     * dim at once instead of fading it; the pause-screen window is opened only when no screen is
     * showing.
     */
    private static void handleUserInput(boolean escapeKey) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.isWindowActive()) {
            boolean exitingEscRest = escapeKey && shouldStayRestingUntilEscape();
            if (!escapeKey && shouldStayRestingUntilEscape()) return;
            markActivity(mc, System.currentTimeMillis());
            if (escapeKey) {
                dimAlpha = 0f;
            }
            if (exitingEscRest && mc.screen == null) {
                suppressPauseScreenUntilMs = System.currentTimeMillis() + 500L;
            }
        }
    }

    /**
     * Sets the idle clock and the next state check from now and records the mouse, position and
     * look samples that detectActivity compares against.
     */
    private static void initializeActivityBaseline(Minecraft mc, long now) {
        hadPlayer = true;
        lastActivityTime = now;
        nextStateCheckTime = now + STATE_CHECK_INTERVAL_MS;
        unfocusedSince = 0L;
        prevMouseX = mc.mouseHandler.xpos();
        prevMouseY = mc.mouseHandler.ypos();
        prevPosition = mc.player.position();
        prevLookAngle = mc.player.getLookAngle();
    }

    /**
     * Deep idle is tested before light, so it wins; for example, with a light threshold of 60 s
     * and a deep one of 300 s, 120 s idle gives the light FPS target and 400 s the deep one.
     * Moving from light to deep only lowers targetFps, which stepFpsDown walks toward.
     */
    private static void updateRestState(Minecraft mc, long now) {
        boolean focused = mc.isWindowActive();
        int afkLightMs = RestModeConfig.AFK_LIGHT_SECONDS.get() * 1000;
        int afkDeepMs = RestModeConfig.AFK_DEEP_SECONDS.get() * 1000;
        int unfocusedMs = getEffectiveUnfocusedSeconds() * 1000;

        if (focused) {
            if (unfocusedSince != 0L) {
                // Getting focus back after being unfocused counts as activity, unless Esc-only
                // rest is holding.
                markNonEscapeActivity(mc, now);
            }
            unfocusedSince = 0L;
            long idle = now - lastActivityTime;
            if (idle >= afkDeepMs) {
                enterRestMode(mc, RestModeConfig.AFK_DEEP_FPS.get());
            } else if (idle >= afkLightMs) {
                enterRestMode(mc, RestModeConfig.AFK_LIGHT_FPS.get());
            } else if (!shouldStayRestingUntilEscape()) {
                // Called every second while active, but never in Esc-only rest; it does nothing
                // more than clear state when nothing was captured.
                restoreRestSettingsImmediate(mc);
            }
        } else {
            if (unfocusedSince == 0L) {
                unfocusedSince = now;
            }
            // For example, if unfocus is first seen at 10000 ms with a 15 s delay, rest starts at
            // the first check where now is at least 25000 ms.
            if (now - unfocusedSince >= unfocusedMs) {
                enterRestMode(mc, RestModeConfig.UNFOCUSED_FPS.get());
            }
        }
    }

    /**
     * The previous samples are replaced on every call, so only change since the last call counts.
     * During rest it runs every tick, so the once-per-second call compares against the last tick.
     */
    private static void detectActivity(Minecraft mc) {
        LocalPlayer player = mc.player;
        boolean active = false;
        double mx = mc.mouseHandler.xpos();
        double my = mc.mouseHandler.ypos();
        if (!Double.isNaN(prevMouseX) && (mx != prevMouseX || my != prevMouseY)) {
            active = true;
        }
        prevMouseX = mx;
        prevMouseY = my;
        if (player != null) {
            Vec3 position = player.position();
            Vec3 lookAngle = player.getLookAngle();
            if (!position.equals(prevPosition) || !lookAngle.equals(prevLookAngle)) {
                active = true;
            }
            prevPosition = position;
            prevLookAngle = lookAngle;
        }
        // Changes seen while unfocused update the samples but are not counted.
        if (active && mc.isWindowActive()) {
            markNonEscapeActivity(mc, System.currentTimeMillis());
        }
    }

    private static void markNonEscapeActivity(Minecraft mc, long now) {
        if (!shouldStayRestingUntilEscape()) {
            markActivity(mc, now);
        }
    }

    /**
     * True only while reduced and the config names escape_only; an unknown config string maps to
     * ANY_ACTIVITY and gives false.
     */
    private static boolean shouldStayRestingUntilEscape() {
        return reduced && RestExitMode.fromConfig(RestModeConfig.REST_EXIT_MODE.get()) == RestExitMode.ESCAPE_ONLY;
    }

    /**
     * For example, a setting of 5 returns 15, while 10 returns 10.
     */
    private static int getEffectiveUnfocusedSeconds() {
        int seconds = RestModeConfig.UNFOCUSED_SECONDS.get();
        if (seconds == OLD_UNFOCUSED_DEFAULT_SECONDS) {
            seconds = NEW_UNFOCUSED_DEFAULT_SECONDS;
        }
        return seconds;
    }

    private static boolean shouldBlockInputDuringEscRest() {
        return shouldStayRestingUntilEscape()
                && RestModeConfig.BLOCK_INPUT_DURING_ESC_REST.get();
    }

    /**
     * Returns true when the event was consumed; Escape is never blocked, so it can still end rest.
     */
    private static boolean blockKeyboardInputIfNeeded(boolean escapeKey, Event event) {
        if (escapeKey || !shouldBlockInputDuringEscRest()) {
            return false;
        }
        cancelIfPossible(event);
        applyInputLock(Minecraft.getInstance());
        return true;
    }

    private static void cancelIfPossible(Event event) {
        // Events that cannot be cancelled pass through, though the caller still releases the key
        // mappings.
        if (event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    private static void applyInputLock(Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        releaseKeyMappings(mc);
    }

    private static void releaseKeyMappings(Minecraft mc) {
        for (KeyMapping keyMapping : mc.options.keyMappings) {
            // Clearing the down state stops keys held from before the lock from staying pressed.
            keyMapping.setDown(false);
            while (keyMapping.consumeClick()) {
                // Drain presses queued by Minecraft before the lock was applied.
            }
        }
    }

    /**
     * Settings and volume are restored at once rather than faded, and the next state check moves a
     * full interval away.
     */
    private static void markActivity(Minecraft mc, long now) {
        lastActivityTime = now;
        restoreRestSettingsImmediate(mc);
        restoreVolumeImmediate(mc);
        nextStateCheckTime = now + STATE_CHECK_INTERVAL_MS;
    }

    /**
     * Called on every state check while an idle condition holds; capture is a no-op after the
     * first call, so later calls reapply the same targets.
     */
    private static void enterRestMode(Minecraft mc, int configuredTargetFps) {
        captureRestSettings(mc);
        // The cap is never raised: an original cap of 120 with a configured 30 gives 30, while an
        // original of 20 gives 20, and then isActivelyResting reads false.
        targetFps = Math.min(originalFps, configuredTargetFps);
        reduced = true;
        reduceParticles(mc);
        reduceSimulationDistance(mc);
    }

    private static void captureRestSettings(Minecraft mc) {
        if (!settingsCaptured) {
            originalFps = mc.options.framerateLimit().get();
            originalParticles = mc.options.particles().get();
            originalSimulationDistance = mc.options.simulationDistance().get();
            settingsCaptured = true;
        }
    }

    /**
     * Restores options only when something was captured, then resets every capture field even when
     * nothing was captured.
     */
    private static void restoreRestSettingsImmediate(Minecraft mc) {
        if (settingsCaptured) {
            restoreFpsImmediate(mc);
            restoreParticlesImmediate(mc);
            restoreSimulationDistanceImmediate(mc);
        }
        targetFps = -1;
        reduced = false;
        originalFps = -1;
        originalParticles = null;
        originalSimulationDistance = -1;
        settingsCaptured = false;
    }

    private static void restoreFpsImmediate(Minecraft mc) {
        // The positive check skips the -1 sentinel.
        if (originalFps > 0 && mc.options.framerateLimit().get() != originalFps) {
            mc.options.framerateLimit().set(originalFps);
        }
    }

    /**
     * Lowers the cap by RAMP_DOWN_STEP per tick and never goes below the target: from 120 toward
     * 30 with a step of 10 it goes 110, 100, and so on, reaching 30 after nine ticks. Raising the
     * cap is left to restoreFpsImmediate.
     */
    private static void stepFpsDown(Minecraft mc) {
        if (targetFps < 0) {
            return;
        }
        int current = mc.options.framerateLimit().get();
        if (current <= targetFps) {
            return;
        }
        int rampDown = RestModeConfig.RAMP_DOWN_STEP.get();
        int next = Math.max(targetFps, current - rampDown);
        // Apply smoothly
        mc.options.framerateLimit().set(next);
    }

    /**
     * False when the target equals the original cap, so volume and dim do not fade when the
     * player's own cap is already at or below the rest FPS.
     */
    private static boolean isActivelyResting() {
        return reduced && targetFps >= 0 && targetFps != originalFps;
    }

    private static void stepVolume(Minecraft mc) {
        if (!RestModeConfig.SOUND_FADE_ENABLED.get()) {
            if (volumeReduced) {
                restoreVolumeImmediate(mc);
            }
            return;
        }

        // The fade spans seconds times 20 ticks, with at least one tick so a setting of 0 does not
        // divide by zero.
        int fadeTicks = Math.max(1, RestModeConfig.SOUND_FADE_SECONDS.get() * 20);
        if (isActivelyResting()) {
            if (!volumeReduced) {
                // The original is read only at the start of a fade, so later ticks do not pick up
                // the lowered volume.
                originalVolume = mc.options.getSoundSourceVolume(SoundSource.MASTER);
                currentVolume = originalVolume;
                volumeReduced = true;
            }
            if (originalVolume > 0f && currentVolume > 0f) {
                // The step is a fixed share of the original: 0.8 over 40 ticks lowers it by 0.02
                // each tick.
                float step = originalVolume / fadeTicks;
                currentVolume = Math.max(0f, currentVolume - step);
                setSoundVolume(mc, currentVolume);
            }
        } else if (volumeReduced) {
            if (originalVolume > 0f && currentVolume < originalVolume) {
                float step = originalVolume / fadeTicks;
                currentVolume = Math.min(originalVolume, currentVolume + step);
                setSoundVolume(mc, currentVolume);
            }
            // Reaching the original ends the fade-in; an original of 0 ends it at once.
            if (currentVolume >= originalVolume) {
                volumeReduced = false;
                originalVolume = -1f;
            }
        }
    }

    private static void reduceParticles(Minecraft mc) {
        // With reduction off the original is put back, so switching it off during rest takes
        // effect at the next enterRestMode call.
        if (!RestModeConfig.PARTICLES_REDUCTION_ENABLED.get()) {
            restoreParticlesImmediate(mc);
            return;
        }
        if (mc.options.particles().get() != ParticleStatus.MINIMAL) {
            mc.options.particles().set(ParticleStatus.MINIMAL);
        }
    }

    private static void reduceSimulationDistance(Minecraft mc) {
        if (!RestModeConfig.SIMULATION_DISTANCE_REDUCTION_ENABLED.get()) {
            restoreSimulationDistanceImmediate(mc);
            return;
        }
        // The minimum never raises the distance: an original of 12 with a rest setting of 5 gives
        // 5.
        int targetSimulationDistance = Math.min(originalSimulationDistance, RestModeConfig.REST_SIMULATION_DISTANCE.get());
        if (mc.options.simulationDistance().get() != targetSimulationDistance) {
            mc.options.simulationDistance().set(targetSimulationDistance);
        }
    }

    private static void setSoundVolume(Minecraft mc, float volume) {
        mc.options.getSoundSourceOptionInstance(SoundSource.MASTER).set((double) volume);
    }

    private static void restoreVolumeImmediate(Minecraft mc) {
        // Does nothing when no fade is in progress.
        if (volumeReduced && originalVolume >= 0f) {
            setSoundVolume(mc, originalVolume);
            currentVolume = originalVolume;
            volumeReduced = false;
            originalVolume = -1f;
        }
    }

    private static void restoreParticlesImmediate(Minecraft mc) {
        // The null check skips the restore when nothing was captured.
        if (originalParticles != null && mc.options.particles().get() != originalParticles) {
            mc.options.particles().set(originalParticles);
        }
    }

    private static void restoreSimulationDistanceImmediate(Minecraft mc) {
        // The positive check skips the -1 sentinel.
        if (originalSimulationDistance > 0 && mc.options.simulationDistance().get() != originalSimulationDistance) {
            mc.options.simulationDistance().set(originalSimulationDistance);
        }
    }

    private static void stepDim() {
        // Step the dim alpha up while resting, down otherwise
        // Without darkness the alpha still drives the overlay image, so it is only held at zero
        // when neither is shown.
        if (!RestModeConfig.DIM_ENABLED.get() && !RestModeConfig.CAT_OVERLAY_ENABLED.get()) {
            dimAlpha = 0f;
            return;
        }
        if (isActivelyResting()) {
            // Rising by 0.025 per tick reaches 1 after 40 ticks; falling by 1/14 per tick clears
            // it after 14 ticks.
            dimAlpha = Math.min(1f, dimAlpha + 0.025f);
        } else {
            dimAlpha = Math.max(0f, dimAlpha - 1f / 14);
        }
    }
}
