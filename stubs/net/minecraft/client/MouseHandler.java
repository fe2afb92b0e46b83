// Stand-in for Minecraft's MouseHandler: the cursor, kept in GUI coordinates, and its buttons and wheel.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int heldButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /**
     * A move while a button is held on a screen drags the widget under it.
     */
    public void onMove(double x, double y) {
        Screen screen = minecraft.screen;
        double dragX = x - xpos;
        double dragY = y - ypos;
        // Coordinates are used as given, already in GUI units. The game instead scales window
        // pixels to the GUI size before passing them to a screen.
        xpos = x;
        ypos = y;
        if (screen != null && heldButton >= 0
                && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen))) {
            screen.mouseDragged(x, y, heldButton, dragX, dragY);
        }
    }

    public void onPress(int button, int action) {
        Screen screen = minecraft.screen;
        boolean press = action == GLFW.GLFW_PRESS;
        heldButton = press ? button : -1;
        if (screen == null) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post());
        } else if (!press) {
            screen.mouseReleased(xpos, ypos, button);
        } else if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen))) {
            screen.mouseClicked(xpos, ypos, button);
        }
    }

    public void onScroll(double delta) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent());
        } else if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen))) {
            screen.mouseScrolled(xpos, ypos, delta);
        }
    }
}
