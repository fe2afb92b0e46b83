// Stand-in for Minecraft's EditBox: a one-line text field whose filter guards every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private String value = "";
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        change(value);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Any character is appended at the end, with no cursor, focus check or length cap; the
        // game's box inserts only allowed characters at the cursor and stops at 32 characters by
        // default.
        return change(value + codePoint);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return keyCode == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()
                && change(value.substring(0, value.length() - 1));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics) {
        graphics.drawString(Minecraft.getInstance().font, Component.literal(value), getX() + 4, getY() + 6, 0xE0E0E0, true);
    }

    /**
     * A change the filter refuses is dropped; an accepted one is passed to the responder.
     */
    private boolean change(String next) {
        if (!filter.test(next)) {
            return false;
        }
        value = next;
        if (responder != null) {
            responder.accept(next);
        }
        return true;
    }
}
