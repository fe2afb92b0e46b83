/*
 * Declares the mod's settings as one Forge config spec, split into the sections afk, fps,
 * transition, behavior, sound, overlay and performance. The static initializer gives each value a
 * key, a default and, for numbers, an allowed range, then builds SPEC from the builder. Other
 * classes read values with get() and change them with set(). The settings screen in this document
 * writes changes to disk by calling SPEC.save().
 */
package io.github.galsario.restmode;

import net.minecraftforge.common.ForgeConfigSpec;

public class RestModeConfig {

    /**
     * Assigned only after every value below is defined, because build() keeps just the entries
     * already defined on the builder.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue AFK_LIGHT_SECONDS;
    public static final ForgeConfigSpec.IntValue AFK_DEEP_SECONDS;
    public static final ForgeConfigSpec.IntValue UNFOCUSED_SECONDS;
    public static final ForgeConfigSpec.IntValue AFK_LIGHT_FPS;
    public static final ForgeConfigSpec.IntValue AFK_DEEP_FPS;
    public static final ForgeConfigSpec.IntValue UNFOCUSED_FPS;
    public static final ForgeConfigSpec.IntValue RAMP_DOWN_STEP;
    public static final ForgeConfigSpec.ConfigValue<String> REST_EXIT_MODE;
    public static final ForgeConfigSpec.BooleanValue BLOCK_INPUT_DURING_ESC_REST;

    public static final ForgeConfigSpec.BooleanValue SOUND_FADE_ENABLED;
    public static final ForgeConfigSpec.IntValue SOUND_FADE_SECONDS;

    public static final ForgeConfigSpec.BooleanValue DIM_ENABLED;
    public static final ForgeConfigSpec.DoubleValue DIM_MAX_ALPHA;
    public static final ForgeConfigSpec.BooleanValue CAT_OVERLAY_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> CAT_OVERLAY_PATH;
    public static final ForgeConfigSpec.ConfigValue<String> CAT_OVERLAY_POSITION;
    public static final ForgeConfigSpec.IntValue CAT_OVERLAY_SIZE;
    public static final ForgeConfigSpec.DoubleValue CAT_OVERLAY_OPACITY;
    public static final ForgeConfigSpec.DoubleValue CAT_OVERLAY_MAX_SCREEN_FRACTION;

    public static final ForgeConfigSpec.BooleanValue PARTICLES_REDUCTION_ENABLED;

    public static final ForgeConfigSpec.BooleanValue SIMULATION_DISTANCE_REDUCTION_ENABLED;
    public static final ForgeConfigSpec.IntValue REST_SIMULATION_DISTANCE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push opens a nested section that must be closed by pop before the next push, or the
        // following keys would nest inside it. Here the key is stored as
        // afk.lightThresholdSeconds.
        b.comment("AFK detection thresholds").push("afk");
        // The light and deep thresholds are ranged separately, so the spec alone does not keep
        // light below deep. RestModeConfigScreen.applyAfkSecondsFromFields enforces deep greater
        // than light.
        AFK_LIGHT_SECONDS = b
                .comment("Seconds of inactivity before light AFK")
                .defineInRange("lightThresholdSeconds", 20, 5, 7200);
        AFK_DEEP_SECONDS = b
                .comment("Seconds of inactivity before deep AFK")
                .defineInRange("deepThresholdSeconds", 60, 10, 7200);
        UNFOCUSED_SECONDS = b
                .comment("Seconds after losing window focus before reducing FPS")
                .defineInRange("unfocusedThresholdSeconds", 15, 1, 60);
        b.pop();

        b.comment("Target FPS values for each rest state").push("fps");
        AFK_LIGHT_FPS = b
                .comment("FPS limit during light AFK")
                .defineInRange("lightAfkFps", 30, 1, 120);
        AFK_DEEP_FPS = b
                .comment("FPS limit during deep AFK")
                .defineInRange("deepAfkFps", 10, 1, 60);
        UNFOCUSED_FPS = b
                .comment("FPS limit when window is unfocused")
                .defineInRange("unfocusedFps", 10, 1, 60);
        b.pop();

        // In the units the section comment gives, going from 30 to 10 FPS at the default step of 1
        // spans 20 ticks, or one second.
        b.comment("Smooth transition speeds (FPS change per game tick, 20 ticks = 1 second)").push("transition");
        RAMP_DOWN_STEP = b
                .comment("FPS decrease per tick when reducing")
                .defineInRange("rampDownStep", 1, 1, 10);
        b.pop();

        b.comment("Rest mode behavior").push("behavior");
        // Stored as free text, so the spec accepts any string. The screen turns it into a mode
        // through RestExitMode.fromConfig and writes back the id of the chosen mode.
        REST_EXIT_MODE = b
                .comment("When to exit rest mode: any_activity or escape_only")
                .define("exitRestModeOn", RestExitMode.ANY_ACTIVITY.id);
        BLOCK_INPUT_DURING_ESC_REST = b
                .comment("Block keyboard movement while resting in escape_only mode")
                .define("blockInputDuringEscRest", false);
        b.pop();

        b.comment("Sound fade settings").push("sound");
        SOUND_FADE_ENABLED = b
                .comment("Gradually mute sound when entering rest mode")
                .define("fadeEnabled", true);
        SOUND_FADE_SECONDS = b
                .comment("Seconds to fully mute sound")
                .defineInRange("fadeSeconds", 5, 1, 30);
        b.pop();

        b.comment("Visual overlay settings").push("overlay");
        DIM_ENABLED = b
                .comment("Darken the screen behind the overlay while resting")
                .define("dimEnabled", true);
        // The range 0.05 to 0.9 is the one the screen's darkness slider maps onto: 0.05 plus the
        // slider value times 0.85.
        DIM_MAX_ALPHA = b
                .comment("Background darkness while resting (0.0 = transparent, 1.0 = fully black)")
                .defineInRange("dimMaxAlpha", 0.7, 0.05, 0.9);
        CAT_OVERLAY_ENABLED = b
            .comment("Show overlay image while resting. A custom config PNG overrides the built-in default image")
                .define("catEnabled", true);
        // The default, restmode/sleep_overlay.png, points into the folder that
        // RestModeFiles.ensureOverlayFolder creates under the config directory.
        CAT_OVERLAY_PATH = b
            .comment("Path to custom overlay PNG. Relative paths start in the Minecraft config folder")
                .define("catImagePath", RestModeFiles.OVERLAY_RELATIVE_PATH);
        // Free text, like the exit mode. The screen cycles it through OverlayPosition and stores
        // the id.
        CAT_OVERLAY_POSITION = b
                .comment("Overlay position: top_left, top_center, top_right, center_left, center, center_right, bottom_left, bottom_center, bottom_right")
                .define("catPosition", OverlayPosition.TOP_CENTER.id);
        // The screen's size slider maps its 0 to 1 value onto this range, so 1 is the far left and
        // 10 the far right.
        CAT_OVERLAY_SIZE = b
                .comment("Overlay size from 1 to 10")
                .defineInRange("catSize", 6, 1, 10);
        // The screen's opacity slider snaps to tenths inside this range.
        CAT_OVERLAY_OPACITY = b
                .comment("Overlay image opacity while resting")
                .defineInRange("catOpacity", 1.0, 0.1, 1.0);
        CAT_OVERLAY_MAX_SCREEN_FRACTION = b
                .comment("Legacy maximum screen fraction used by older versions. catSize is used for rendering now")
                .defineInRange("catMaxScreenFraction", 0.5, 0.1, 1.0);
        b.pop();

        b.comment("Extra performance reductions while resting").push("performance");
        PARTICLES_REDUCTION_ENABLED = b
                .comment("Set particles to Minimal while resting, then restore the previous setting")
                .define("reduceParticles", true);

        SIMULATION_DISTANCE_REDUCTION_ENABLED = b
                .comment("Lower simulation distance while resting, then restore the previous setting")
                .define("reduceSimulationDistance", true);
        // The default equals the lower bound of 5, so the value can only be raised.
        REST_SIMULATION_DISTANCE = b
                .comment("Simulation distance while resting")
                .defineInRange("restSimulationDistance", 5, 5, 32);
        b.pop();

        SPEC = b.build();
    }
}
