// Stand-in for Minecraft's client: the game's state, screens, and its tick and frame loop, rendering nothing.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Posts the Forge events that the game posts; each frame's draw calls are recorded instead of rendered.
 */
public class Minecraft {
    private static Minecraft instance;

    /**
     * Null outside a world.
     */
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final Font font = new Font();
    /**
     * Fixed at 1920x1080, GUI scale 3: every screen is 640x360.
     */
    private final Window window = new Window(1920, 1080, 3);
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private boolean windowActive = true;
    private GuiGraphics lastFrame = new GuiGraphics();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public void setWindowActive(boolean windowActive) {
        this.windowActive = windowActive;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * A new screen is first posted as ScreenEvent.Opening, and the event's screen is what opens;
     * when that is null, nothing opens.
     */
    public void setScreen(Screen newScreen) {
        if (newScreen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(screen, newScreen);
            if (MinecraftForge.EVENT_BUS.post(event) || event.getNewScreen() == null) {
                return;
            }
            newScreen = event.getNewScreen();
        }
        if (screen != null) {
            screen.removed();
        }
        // Null only closes the screen here, even outside a world, where Minecraft opens the title
        // screen.
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * One client tick, in which the player walks 0.2 blocks while the forward key is down, then one frame.
     */
    public void runTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (player != null && options.keyUp.isDown()) {
            player.setPos(player.position().add(player.getLookAngle().scale(0.2)));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));

        GuiGraphics graphics = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (screen != null) {
            Screen drawn = screen;
            drawn.render(graphics, (int) mouseHandler.xpos(), (int) mouseHandler.ypos(), 0f);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(drawn, graphics));
        }
        lastFrame = graphics;
    }

    /**
     * What the last frame drew, one line a draw call.
     */
    public GuiGraphics getLastFrame() {
        return lastFrame;
    }
}
