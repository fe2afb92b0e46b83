// Stand-in for Minecraft's AbstractSliderButton: a click or drag sets the value from the cursor's x.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /**
     * From 0 at the left end to 1 at the right end.
     */
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        // Spans the full width, while Minecraft insets 4 pixels at each end.
        value = Math.max(0.0, Math.min(1.0, (mouseX - getX()) / width));
        applyValue();
        updateMessage();
    }
}
