/*
 * A settings screen that edits part of RestModeConfig and saves after every change. On init it
 * first replaces a few exact stored values with newer ones, once per session. It then lays out its
 * widgets from the top down. Each toggle or cycle button writes its config value, calls
 * SPEC.save() and rebuilds its label from the stored value. The two AFK text fields save on every
 * edit and are normalized again on close. Sliders map a 0 to 1 position onto each config range.
 * Holding or clicking Preview draws the rest overlay over the screen.
 */
package io.github.galsario.restmode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RestModeConfigScreen extends Screen {
    /**
     * These are matched by exact double comparison in upgradeAccidentalDefaults. A stored value is
     * replaced only when it equals one of them exactly.
     */
    private static final double OLD_DEFAULT_IMAGE_OPACITY_70 = 0.7;
    private static final double OLD_DEFAULT_IMAGE_OPACITY_90 = 0.9;
    private static final double NEW_DEFAULT_IMAGE_OPACITY = 1.0;
    private static final double OLD_DEFAULT_DARKNESS_80 = 0.8;
    private static final double NEW_DEFAULT_DARKNESS = 0.7;
    private static final int OLD_LIGHT_DEFAULT_SECONDS = 60;
    private static final int OLD_DEEP_DEFAULT_SECONDS = 180;
    private static final int RESTORED_LIGHT_DEFAULT_SECONDS = 20;
    private static final int RESTORED_DEEP_DEFAULT_SECONDS = 60;
    private static final int OLD_UNFOCUSED_DEFAULT_SECONDS = 5;
    private static final int NEW_UNFOCUSED_DEFAULT_SECONDS = 15;
    /**
     * Set by the first upgradeAccidentalDefaults of the session, so a value the user picks later is
     * not replaced when the screen is reopened or resized.
     */
    private static boolean accidentalDefaultsUpgraded = false;

    /**
     * The screen shown again when this one closes.
     */
    private final Screen parent;

    private EditBox lightAfkField;
    private EditBox deepAfkField;
    private Button exitModeButton;
    private Button blockInputButton;
    private Button overlayButton;
    private Button positionButton;
    private Button darknessEnabledButton;
    private Button previewButton;

    /**
     * Becomes true on a left press over Preview and false on any left release, wherever the mouse
     * is.
     */
    private boolean previewHeld = false;
    /**
     * Keeps the preview drawn until this wall-clock time, 1000 ms after the Preview button fires,
     * even after release.
     */
    private long previewUntilMs = 0L;
    /**
     * Suppresses the text-field responders while setAfkFieldValues writes both fields.
     */
    private boolean updatingAfkFields = false;

    public RestModeConfigScreen(Screen parent) {
        super(Component.literal("RestMode Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Runs before any widget reads the config, so fields and sliders show the replaced values.
        upgradeAccidentalDefaults();

        int cx = width / 2;
        int y = 24;

        lightAfkField = addRenderableWidget(new EditBox(font, cx + 55, y, 100, 20, Component.literal("Light AFK seconds")));
        // Rejects any edit that would leave non-digits or more than four characters. Empty text is
        // allowed so the field can be cleared, and parsing can never overflow an int.
        lightAfkField.setFilter(value -> value.matches("\\d{0,4}"));
        // The value is set before the responder is attached, so filling the field does not trigger
        // a save.
        lightAfkField.setValue(String.valueOf(RestModeConfig.AFK_LIGHT_SECONDS.get()));
        // Saves on every keystroke without rewriting the text. Typing 120 into the light field
        // stores 5 (1 clamped up), then 12, then 120.
        lightAfkField.setResponder(value -> applyAfkSecondsFromFields(false));
        y += 22;

        deepAfkField = addRenderableWidget(new EditBox(font, cx + 55, y, 100, 20, Component.literal("Deep AFK seconds")));
        deepAfkField.setFilter(value -> value.matches("\\d{0,4}"));
        deepAfkField.setValue(String.valueOf(RestModeConfig.AFK_DEEP_SECONDS.get()));
        deepAfkField.setResponder(value -> applyAfkSecondsFromFields(false));
        y += 24;

        int buttonX = cx - 100;
        // Cycles to the mode returned by next(), stores its id and saves. The label is then
        // rebuilt from the config rather than from next.
        exitModeButton = addRenderableWidget(Button.builder(exitModeMessage(), button -> {
            RestExitMode next = RestExitMode.fromConfig(RestModeConfig.REST_EXIT_MODE.get()).next();
            RestModeConfig.REST_EXIT_MODE.set(next.id);
            saveConfig();
            button.setMessage(exitModeMessage());
        }).bounds(buttonX, y, 200, 20).build());
        y += 22;

        blockInputButton = addRenderableWidget(withTooltip(Button.builder(blockInputMessage(), button -> {
            RestModeConfig.BLOCK_INPUT_DURING_ESC_REST.set(!RestModeConfig.BLOCK_INPUT_DURING_ESC_REST.get());
            saveConfig();
            button.setMessage(blockInputMessage());
        }).bounds(buttonX, y, 200, 20).build(),
                Component.literal("Only works when Exit rest is Esc only. Blocks keyboard movement until Esc exits rest.")));
        y += 22;

        overlayButton = addRenderableWidget(Button.builder(overlayMessage(), button -> {
            RestModeConfig.CAT_OVERLAY_ENABLED.set(!RestModeConfig.CAT_OVERLAY_ENABLED.get());
            saveConfig();
            button.setMessage(overlayMessage());
        }).bounds(buttonX, y, 200, 20).build());
        y += 22;

        positionButton = addRenderableWidget(Button.builder(positionMessage(), button -> {
            OverlayPosition next = OverlayPosition.fromConfig(RestModeConfig.CAT_OVERLAY_POSITION.get()).next();
            RestModeConfig.CAT_OVERLAY_POSITION.set(next.id);
            saveConfig();
            button.setMessage(positionMessage());
        }).bounds(buttonX, y, 200, 20).build());
        y += 22;

        addRenderableWidget(new ConfigSlider(buttonX, y, 200, 20, SliderType.SIZE));
        y += 22;

        addRenderableWidget(new ConfigSlider(buttonX, y, 200, 20, SliderType.OPACITY));
        y += 22;

        darknessEnabledButton = addRenderableWidget(Button.builder(darknessEnabledMessage(), button -> {
            RestModeConfig.DIM_ENABLED.set(!RestModeConfig.DIM_ENABLED.get());
            saveConfig();
            button.setMessage(darknessEnabledMessage());
        }).bounds(buttonX, y, 200, 20).build());
        y += 22;

        addRenderableWidget(new ConfigSlider(buttonX, y, 200, 20, SliderType.DARKNESS));
        y += 26;

        // onPress starts the one-second preview window. The held state is tracked separately in
        // mouseClicked and mouseReleased.
        previewButton = addRenderableWidget(withTooltip(Button.builder(Component.literal("Preview"), button -> {
            previewUntilMs = System.currentTimeMillis() + 1000L;
        }).bounds(buttonX, y, 200, 20).build(), Component.literal("Hold to preview rest screen")));

        // Done follows the same onClose path as Esc, so the AFK fields are normalized either way.
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(cx - 100, height - 24, 200, 20)
                .build());
    }

    // Replaces values that match earlier shipped defaults with the current defaults
    private static void upgradeAccidentalDefaults() {
        // The flag is static, so it survives across screen instances and resizes, which call init
        // again.
        if (accidentalDefaultsUpgraded) return;
        accidentalDefaultsUpgraded = true;
        boolean changed = false;

        double opacity = RestModeConfig.CAT_OVERLAY_OPACITY.get();
        // A stored opacity of exactly 0.7 or 0.9 becomes 1.0. A value such as 0.8 is left alone.
        if (Double.compare(opacity, OLD_DEFAULT_IMAGE_OPACITY_70) == 0 || Double.compare(opacity, OLD_DEFAULT_IMAGE_OPACITY_90) == 0) {
            RestModeConfig.CAT_OVERLAY_OPACITY.set(NEW_DEFAULT_IMAGE_OPACITY);
            changed = true;
        }

        if (Double.compare(RestModeConfig.DIM_MAX_ALPHA.get(), OLD_DEFAULT_DARKNESS_80) == 0) {
            RestModeConfig.DIM_MAX_ALPHA.set(NEW_DEFAULT_DARKNESS);
            changed = true;
        }

        // Both values must match together. Light 60 with deep 90 is left unchanged.
        if (RestModeConfig.AFK_LIGHT_SECONDS.get() == OLD_LIGHT_DEFAULT_SECONDS
                && RestModeConfig.AFK_DEEP_SECONDS.get() == OLD_DEEP_DEFAULT_SECONDS) {
            RestModeConfig.AFK_LIGHT_SECONDS.set(RESTORED_LIGHT_DEFAULT_SECONDS);
            RestModeConfig.AFK_DEEP_SECONDS.set(RESTORED_DEEP_DEFAULT_SECONDS);
            changed = true;
        }

        if (RestModeConfig.UNFOCUSED_SECONDS.get() == OLD_UNFOCUSED_DEFAULT_SECONDS) {
            RestModeConfig.UNFOCUSED_SECONDS.set(NEW_UNFOCUSED_DEFAULT_SECONDS);
            changed = true;
        }

        // Writes the file only when at least one value was replaced.
        if (changed) {
            saveConfig();
        }
    }

    /**
     * Returns without saving if either field is empty. Light is clamped to 5 to 7199, one below
     * the deep maximum so deep can always exceed it, and deep to 10 to 7200. If deep is not above
     * light, it becomes light plus one. For example, light 100 with deep 50 stores 100 and 101,
     * and light 7199 with deep 7000 stores 7199 and 7200.
     */
    private void applyAfkSecondsFromFields(boolean normalizeText) {
        // Stops the recursion when setAfkFieldValues changes the text, which fires the responders
        // again.
        if (updatingAfkFields) return;

        Integer parsedLight = parseIntOrNull(lightAfkField.getValue());
        Integer parsedDeep = parseIntOrNull(deepAfkField.getValue());
        if (parsedLight == null || parsedDeep == null) {
            return;
        }

        int light = clamp(parsedLight, 5, 7199);
        int deep = clamp(parsedDeep, 10, 7200);
        if (deep <= light) {
            deep = Math.min(7200, light + 1);
            if (deep <= light) {
                light = deep - 1;
            }
        }

        // The config can now differ from the field text, for example deep stored as 101 while the
        // field still shows 50, until the fields are normalized.
        RestModeConfig.AFK_LIGHT_SECONDS.set(light);
        RestModeConfig.AFK_DEEP_SECONDS.set(deep);
        saveConfig();

        // Only the close path rewrites the text, so the user's half-typed input is not overwritten
        // while they type.
        if (normalizeText) {
            setAfkFieldValues(light, deep);
        }
    }

    /**
     * Each setValue fires its responder. Without the flag, the first write would apply a new light
     * value with the old deep text.
     */
    private void setAfkFieldValues(int light, int deep) {
        updatingAfkFields = true;
        lightAfkField.setValue(String.valueOf(light));
        deepAfkField.setValue(String.valueOf(deep));
        updatingAfkFields = false;
    }

    private static Component overlayMessage() {
        return Component.literal("Overlay image: " + onOff(RestModeConfig.CAT_OVERLAY_ENABLED.get()));
    }

    private static Component exitModeMessage() {
        return Component.literal("Exit rest: " + RestExitMode.fromConfig(RestModeConfig.REST_EXIT_MODE.get()).label);
    }

    private static Component blockInputMessage() {
        return Component.literal("Block input: " + onOff(RestModeConfig.BLOCK_INPUT_DURING_ESC_REST.get()));
    }

    private static Component darknessEnabledMessage() {
        return Component.literal("Background darkness: " + onOff(RestModeConfig.DIM_ENABLED.get()));
    }

    private static Component positionMessage() {
        return Component.literal("Overlay position: " + OverlayPosition.fromConfig(RestModeConfig.CAT_OVERLAY_POSITION.get()).label);
    }

    private static Component sizeMessage() {
        return Component.literal("Overlay size: " + RestModeConfig.CAT_OVERLAY_SIZE.get() + " / 10");
    }

    private static Component opacityMessage() {
        return Component.literal("Image opacity: " + percent(RestModeConfig.CAT_OVERLAY_OPACITY.get()));
    }

    private static Component darknessMessage() {
        return Component.literal("Background darkness: " + percent(RestModeConfig.DIM_MAX_ALPHA.get()));
    }

    private static String onOff(boolean enabled) {
        return enabled ? "ON" : "OFF";
    }

    /**
     * Rounds to a whole percent, so 0.7 shows as 70%, even when the double is slightly off 0.7.
     */
    private static String percent(double value) {
        return Math.round(value * 100) + "%";
    }

    /**
     * Writes the whole spec to its file. Every button, slider and field change calls this.
     */
    private static void saveConfig() {
        RestModeConfig.SPEC.save();
    }

    private static Button withTooltip(Button button, Component tooltip) {
        button.setTooltip(Tooltip.create(tooltip));
        return button;
    }

    /**
     * Returns null for empty or unparsable text. The caller treats null as "don't save yet".
     */
    private static Integer parseIntOrNull(String value) {
        if (value == null || value.isEmpty()) return null;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left press over Preview starts the hold. The press is still passed to super so
        // the button's onPress runs as well.
        if (button == 0 && previewButton != null && previewButton.isMouseOver(mouseX, mouseY)) {
            previewHeld = true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any left release ends the hold, even off the button, so the preview can't stay on after
        // the mouse is released.
        if (button == 0) {
            previewHeld = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void removed() {
        // Drops the hold when the screen is removed, since the matching release may never reach
        // this screen.
        previewHeld = false;
        super.removed();
    }

    @Override
    public void onClose() {
        // Normalizes both fields and stores the result. If a field is empty, the values last saved
        // while typing are kept.
        applyAfkSecondsFromFields(true);
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics);
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        // The labels sit 6 pixels below the tops of the fields at y 24 and 46, to the left of the
        // fields at cx+55.
        graphics.drawString(font, Component.literal("Light AFK after (sec)"), width / 2 - 155, 30, 0xA0A0A0, false);
        graphics.drawString(font, Component.literal("Deep AFK after (sec)"), width / 2 - 155, 52, 0xA0A0A0, false);
        super.render(graphics, mouseX, mouseY, partialTick);

        // Drawn after super.render, so the preview covers the widgets.
        if (previewHeld || System.currentTimeMillis() < previewUntilMs) {
            SleepOverlay.renderPreview(Minecraft.getInstance(), graphics);
        }
    }

    private enum SliderType {
        SIZE,
        OPACITY,
        DARKNESS
    }

    /**
     * A slider that holds a 0 to 1 position and converts between that position and the config
     * value chosen by type.
     */
    private static class ConfigSlider extends AbstractSliderButton {
        private final SliderType type;

        private ConfigSlider(int x, int y, int width, int height, SliderType type) {
            super(x, y, width, height, Component.empty(), valueFromConfig(type));
            this.type = type;
            // Called only after type is assigned, because switching on a null enum throws.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (type) {
                case SIZE -> setMessage(sizeMessage());
                case OPACITY -> setMessage(opacityMessage());
                case DARKNESS -> setMessage(darknessMessage());
            }
        }

        @Override
        protected void applyValue() {
            switch (type) {
                case SIZE -> RestModeConfig.CAT_OVERLAY_SIZE.set(valueToSize(value));
                case OPACITY -> RestModeConfig.CAT_OVERLAY_OPACITY.set(valueToOpacity(value));
                case DARKNESS -> RestModeConfig.DIM_MAX_ALPHA.set(valueToDarkness(value));
            }
            // Saves on every position change, and the label then shows the snapped stored value
            // rather than the raw position.
            saveConfig();
            updateMessage();
        }

        private static double valueFromConfig(SliderType type) {
            return switch (type) {
                // Inverts the mappings below. Size 6 gives 5/9, about 0.556, and darkness 0.7
                // gives 0.65/0.85, about 0.765.
                case SIZE -> (RestModeConfig.CAT_OVERLAY_SIZE.get() - 1) / 9.0;
                case OPACITY -> (RestModeConfig.CAT_OVERLAY_OPACITY.get() - 0.1) / 0.9;
                case DARKNESS -> (RestModeConfig.DIM_MAX_ALPHA.get() - 0.05) / 0.85;
            };
        }

        private static int valueToSize(double sliderValue) {
            // Position 0.556 gives 1 + 5.0, which rounds to size 6. The clamp keeps rounding from
            // leaving 1 to 10.
            return clamp((int) Math.round(1.0 + sliderValue * 9.0), 1, 10);
        }

        private static double valueToOpacity(double sliderValue) {
            double value = 0.1 + sliderValue * 0.9;
            // Snaps to tenths. Position 0.5 gives 0.55, and 5.5 rounds to 6, giving 0.6.
            return clamp(Math.round(value * 10.0) / 10.0, 0.1, 1.0);
        }

        private static double valueToDarkness(double sliderValue) {
            double value = 0.05 + sliderValue * 0.85;
            // Snaps to steps of 0.05. Position 0.765 gives about 0.70, which is 14 steps, so about
            // 0.7 is stored.
            return clamp(Math.round(value / 0.05) * 0.05, 0.05, 0.9);
        }
    }
}
