// Stand-in for Minecraft's Font: text is recorded by GuiGraphics, so the font does nothing.
package net.minecraft.client.gui;

public class Font {
}
