package io.github.galsario.restmode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Settings screen that writes every change to the config right away, so closing it needs no
 * separate save.
 */
public class RestModeConfigScreen extends Screen {
    /**
     * Old shipped defaults that upgradeAccidentalDefaults swaps for the current ones.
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
     * Preview shows while the mouse is held on the button or for one second after a click,
     * whichever lasts longer.
     */
    private boolean previewHeld = false;
    private long previewUntilMs = 0L;
    /**
     * Guards against the responders firing while setAfkFieldValues rewrites both fields.
     */
    private boolean updatingAfkFields = false;

    public RestModeConfigScreen(Screen parent) {
        super(Component.m_237113_("RestMode Settings"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Runs before the widgets read the config, so they show the upgraded values.
        upgradeAccidentalDefaults();

        int cx = f_96543_ / 2;
        int y = 24;

        lightAfkField = m_142416_(new EditBox(f_96547_, cx + 55, y, 100, 20, Component.m_237113_("Light AFK seconds")));
        // Allows only up to four digits, so parsing never overflows and the value stays at most
        // 9999 before clamping.
        lightAfkField.m_94153_(value -> value.matches("\\d{0,4}"));
        lightAfkField.m_94144_(String.valueOf(RestModeConfig.AFK_LIGHT_SECONDS.get()));
        // Every keystroke saves but leaves the text alone, so partly typed numbers are not
        // rewritten under the user.
        lightAfkField.m_94151_(value -> applyAfkSecondsFromFields(false));
        y += 22;

        deepAfkField = m_142416_(new EditBox(f_96547_, cx + 55, y, 100, 20, Component.m_237113_("Deep AFK seconds")));
        deepAfkField.m_94153_(value -> value.matches("\\d{0,4}"));
        deepAfkField.m_94144_(String.valueOf(RestModeConfig.AFK_DEEP_SECONDS.get()));
        deepAfkField.m_94151_(value -> applyAfkSecondsFromFields(false));
        y += 24;

        int buttonX = cx - 100;
        exitModeButton = m_142416_(Button.m_253074_(exitModeMessage(), button -> {
            RestExitMode next = RestExitMode.fromConfig(RestModeConfig.REST_EXIT_MODE.get()).next();
            RestModeConfig.REST_EXIT_MODE.set(next.id);
            saveConfig();
            button.m_93666_(exitModeMessage());
        }).m_252987_(buttonX, y, 200, 20).m_253136_());
        y += 22;

        blockInputButton = m_142416_(withTooltip(Button.m_253074_(blockInputMessage(), button -> {
            RestModeConfig.BLOCK_INPUT_DURING_ESC_REST.set(!RestModeConfig.BLOCK_INPUT_DURING_ESC_REST.get());
            saveConfig();
            button.m_93666_(blockInputMessage());
        }).m_252987_(buttonX, y, 200, 20).m_253136_(),
                Component.m_237113_("Only works when Exit rest is Esc only. Blocks keyboard movement until Esc exits rest.")));
        y += 22;

        overlayButton = m_142416_(Button.m_253074_(overlayMessage(), button -> {
            RestModeConfig.CAT_OVERLAY_ENABLED.set(!RestModeConfig.CAT_OVERLAY_ENABLED.get());
            saveConfig();
            button.m_93666_(overlayMessage());
        }).m_252987_(buttonX, y, 200, 20).m_253136_());
        y += 22;

        positionButton = m_142416_(Button.m_253074_(positionMessage(), button -> {
            OverlayPosition next = OverlayPosition.fromConfig(RestModeConfig.CAT_OVERLAY_POSITION.get()).next();
            RestModeConfig.CAT_OVERLAY_POSITION.set(next.id);
            saveConfig();
            button.m_93666_(positionMessage());
        }).m_252987_(buttonX, y, 200, 20).m_253136_());
        y += 22;

        m_142416_(new ConfigSlider(buttonX, y, 200, 20, SliderType.SIZE));
        y += 22;

        m_142416_(new ConfigSlider(buttonX, y, 200, 20, SliderType.OPACITY));
        y += 22;

        darknessEnabledButton = m_142416_(Button.m_253074_(darknessEnabledMessage(), button -> {
            RestModeConfig.DIM_ENABLED.set(!RestModeConfig.DIM_ENABLED.get());
            saveConfig();
            button.m_93666_(darknessEnabledMessage());
        }).m_252987_(buttonX, y, 200, 20).m_253136_());
        y += 22;

        m_142416_(new ConfigSlider(buttonX, y, 200, 20, SliderType.DARKNESS));
        y += 26;

        previewButton = m_142416_(withTooltip(Button.m_253074_(Component.m_237113_("Preview"), button -> {
            // Click start time plus one second; render compares the clock against this.
            previewUntilMs = System.currentTimeMillis() + 1000L;
        }).m_252987_(buttonX, y, 200, 20).m_253136_(), Component.m_237113_("Hold to preview rest screen")));

        m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> m_7379_())
                .m_252987_(cx - 100, f_96544_ - 24, 200, 20)
                .m_253136_());
    }

    // Replaces values that match earlier shipped defaults with the current defaults
    private static void upgradeAccidentalDefaults() {
        boolean changed = false;

        double opacity = RestModeConfig.CAT_OVERLAY_OPACITY.get();
        if (Double.compare(opacity, OLD_DEFAULT_IMAGE_OPACITY_70) == 0 || Double.compare(opacity, OLD_DEFAULT_IMAGE_OPACITY_90) == 0) {
            RestModeConfig.CAT_OVERLAY_OPACITY.set(NEW_DEFAULT_IMAGE_OPACITY);
            changed = true;
        }

        if (Double.compare(RestModeConfig.DIM_MAX_ALPHA.get(), OLD_DEFAULT_DARKNESS_80) == 0) {
            RestModeConfig.DIM_MAX_ALPHA.set(NEW_DEFAULT_DARKNESS);
            changed = true;
        }

        // Both must match the old pair, so a user who changed only one keeps their own values.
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

        if (changed) {
            // Writes to disk only when something was replaced.
            saveConfig();
        }
    }

    /**
     * Returns without saving if either field is empty or unparsable, so half-edited input keeps
     * the last stored values.
     */
    private void applyAfkSecondsFromFields(boolean normalizeText) {
        if (updatingAfkFields) return;

        Integer parsedLight = parsePositiveInt(lightAfkField.m_94155_());
        Integer parsedDeep = parsePositiveInt(deepAfkField.m_94155_());
        if (parsedLight == null || parsedDeep == null) {
            return;
        }

        // The light maximum is 7199, one below the deep maximum, so deep can always sit at least
        // one second higher.
        int light = clamp(parsedLight, 5, 7199);
        int deep = clamp(parsedDeep, 10, 7200);
        // Pushes deep up instead of light down, for example light 100 and deep 50 become 100 and
        // 101.
        if (deep <= light) {
            deep = Math.min(7200, light + 1);
            // Cannot trigger with the clamps above, since light is at most 7199 and deep then
            // becomes at least 7200.
            if (deep <= light) {
                light = deep - 1;
            }
        }

        RestModeConfig.AFK_LIGHT_SECONDS.set(light);
        RestModeConfig.AFK_DEEP_SECONDS.set(deep);
        saveConfig();

        if (normalizeText) {
            // Only on close, so the fields show the clamped values that were stored.
            setAfkFieldValues(light, deep);
        }
    }

    private void setAfkFieldValues(int light, int deep) {
        updatingAfkFields = true;
        // Setting text fires the responders; the flag above stops them from saving again.
        lightAfkField.m_94144_(String.valueOf(light));
        deepAfkField.m_94144_(String.valueOf(deep));
        updatingAfkFields = false;
    }

    private static Component overlayMessage() {
        return Component.m_237113_("Overlay image: " + onOff(RestModeConfig.CAT_OVERLAY_ENABLED.get()));
    }

    private static Component exitModeMessage() {
        return Component.m_237113_("Exit rest: " + RestExitMode.fromConfig(RestModeConfig.REST_EXIT_MODE.get()).label);
    }

    private static Component blockInputMessage() {
        return Component.m_237113_("Block input: " + onOff(RestModeConfig.BLOCK_INPUT_DURING_ESC_REST.get()));
    }

    private static Component darknessEnabledMessage() {
        return Component.m_237113_("Background darkness: " + onOff(RestModeConfig.DIM_ENABLED.get()));
    }

    private static Component positionMessage() {
        return Component.m_237113_("Overlay position: " + OverlayPosition.fromConfig(RestModeConfig.CAT_OVERLAY_POSITION.get()).label);
    }

    private static Component sizeMessage() {
        return Component.m_237113_("Overlay size: " + RestModeConfig.CAT_OVERLAY_SIZE.get() + " / 10");
    }

    private static Component opacityMessage() {
        return Component.m_237113_("Image opacity: " + percent(RestModeConfig.CAT_OVERLAY_OPACITY.get()));
    }

    private static Component darknessMessage() {
        return Component.m_237113_("Background darkness: " + percent(RestModeConfig.DIM_MAX_ALPHA.get()));
    }

    private static String onOff(boolean enabled) {
        return enabled ? "ON" : "OFF";
    }

    private static String percent(double value) {
        // 0.7 becomes "70%"; the value is rounded to a whole percent.
        return Math.round(value * 100) + "%";
    }

    private static void saveConfig() {
        RestModeConfig.SPEC.save();
    }

    private static Button withTooltip(Button button, Component tooltip) {
        button.m_257544_(Tooltip.m_257550_(tooltip));
        return button;
    }

    /**
     * Zero and negatives pass through as they are; the callers' clamps bound them.
     */
    private static Integer parsePositiveInt(String value) {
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
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only a left press that starts on the preview button begins the held preview.
        if (button == 0 && previewButton != null && previewButton.m_5953_(mouseX, mouseY)) {
            previewHeld = true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any left release ends the hold, even away from the button, so the preview cannot stay
        // stuck on.
        if (button == 0) {
            previewHeld = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public void m_7861_() {
        // Clears the hold so a screen closed mid press does not keep it set.
        previewHeld = false;
        super.m_7861_();
    }

    @Override
    public void m_7379_() {
        // Saves and normalizes the typed AFK values before going back to the parent screen.
        applyAfkSecondsFromFields(true);
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        graphics.m_280614_(f_96547_, Component.m_237113_("Light AFK after (sec)"), f_96543_ / 2 - 155, 30, 0xA0A0A0, false);
        graphics.m_280614_(f_96547_, Component.m_237113_("Deep AFK after (sec)"), f_96543_ / 2 - 155, 52, 0xA0A0A0, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Drawn after the widgets so the preview sits on top of the whole screen.
        if (previewHeld || System.currentTimeMillis() < previewUntilMs) {
            SleepOverlay.renderPreview(Minecraft.m_91087_(), graphics);
        }
    }

    private enum SliderType {
        SIZE,
        OPACITY,
        DARKNESS
    }

    private static class ConfigSlider extends AbstractSliderButton {
        private final SliderType type;

        private ConfigSlider(int x, int y, int width, int height, SliderType type) {
            super(x, y, width, height, Component.m_237119_(), valueFromConfig(type));
            this.type = type;
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            switch (type) {
                case SIZE -> m_93666_(sizeMessage());
                case OPACITY -> m_93666_(opacityMessage());
                case DARKNESS -> m_93666_(darknessMessage());
            }
        }

        @Override
        protected void m_5697_() {
            switch (type) {
                case SIZE -> RestModeConfig.CAT_OVERLAY_SIZE.set(valueToSize(f_93577_));
                case OPACITY -> RestModeConfig.CAT_OVERLAY_OPACITY.set(valueToOpacity(f_93577_));
                case DARKNESS -> RestModeConfig.DIM_MAX_ALPHA.set(valueToDarkness(f_93577_));
            }
            saveConfig();
            m_5695_();
        }

        private static double valueFromConfig(SliderType type) {
            return switch (type) {
                // Maps size 1 to 10 onto 0 to 1, for example size 6 gives 5/9, about 0.556.
                case SIZE -> (RestModeConfig.CAT_OVERLAY_SIZE.get() - 1) / 9.0;
                case OPACITY -> (RestModeConfig.CAT_OVERLAY_OPACITY.get() - 0.1) / 0.9;
                case DARKNESS -> (RestModeConfig.DIM_MAX_ALPHA.get() - 0.05) / 0.85;
            };
        }

        private static int valueToSize(double sliderValue) {
            // Inverse of the size mapping, so slider 0.556 gives round(6.0) = 6.
            return clamp((int) Math.round(1.0 + sliderValue * 9.0), 1, 10);
        }

        private static double valueToOpacity(double sliderValue) {
            double value = 0.1 + sliderValue * 0.9;
            // Snaps to tenths, so 0.83 is stored as 0.8.
            return clamp(Math.round(value * 10.0) / 10.0, 0.1, 1.0);
        }

        private static double valueToDarkness(double sliderValue) {
            double value = 0.05 + sliderValue * 0.85;
            // Snaps to steps of 0.05, for example 0.62 becomes 0.6; the product may carry tiny
            // floating error.
            return clamp(Math.round(value / 0.05) * 0.05, 0.05, 0.9);
        }
    }
}
