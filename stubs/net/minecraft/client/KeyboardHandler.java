// Stand-in for Minecraft's KeyboardHandler: key presses and typed characters, as the game handles them.
package net.minecraft.client;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * With a screen open a press goes to the screen; otherwise the key's mappings go down or up,
     * and Escape opens the pause screen.
     */
    public void keyPress(int key, int action) {
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, action));
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action == GLFW.GLFW_PRESS && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key))) {
                screen.keyPressed(key, 0, 0);
            }
            // A release never reaches the screen's keyReleased here, unlike Minecraft.
            return;
        }
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.key == key) {
                mapping.setDown(action != GLFW.GLFW_RELEASE);
                if (action == GLFW.GLFW_PRESS) {
                    mapping.clickCount++;
                }
            }
        }
        if (key == GLFW.GLFW_KEY_ESCAPE && action == GLFW.GLFW_PRESS) {
            minecraft.setScreen(new PauseScreen(true));
        }
    }

    public void charTyped(char codePoint) {
        Screen screen = minecraft.screen;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen))) {
            screen.charTyped(codePoint, 0);
        }
    }
}
