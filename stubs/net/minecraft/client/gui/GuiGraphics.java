// Stand-in for Minecraft's GuiGraphics: records each draw call as one line of text instead of rendering.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> calls = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        calls.add(String.format(Locale.ROOT, "fill %d %d %d %d #%08X", minX, minY, maxX, maxY, color));
    }

    /**
     * Records the texture, the drawn rectangle, the texture's size and the shader colour's alpha.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        calls.add(String.format(Locale.ROOT, "blit %s %d %d %d %d of %dx%d alpha %.2f", texture, x, y, width, height,
                textureWidth, textureHeight, RenderSystem.getShaderColor()[3]));
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        calls.add("drawString \"" + text.getString() + "\" " + x + " " + y);
        // Returns x itself, while Minecraft returns where the drawn text ends.
        return x;
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        calls.add("drawCenteredString \"" + text.getString() + "\" " + x + " " + y);
    }

    /**
     * The calls made so far, one line each.
     */
    public List<String> calls() {
        return calls;
    }
}
