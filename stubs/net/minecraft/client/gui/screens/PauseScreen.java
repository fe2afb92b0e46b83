// Stand-in for Minecraft's PauseScreen: the game menu that Escape opens, with no buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        // Ignores showPauseMenu.
        super(Component.literal("Game Menu"));
    }
}
