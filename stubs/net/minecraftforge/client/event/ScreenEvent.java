// Stand-in for Forge's ScreenEvent: input to, opening and drawing of a screen.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Posted before a screen opens; the screen left in it is the one that opens.
     */
    @Cancelable
    public static class Opening extends ScreenEvent {
        private Screen newScreen;

        public Opening(Screen currentScreen, Screen newScreen) {
            super(currentScreen);
            this.newScreen = newScreen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }

        public void setNewScreen(Screen newScreen) {
            this.newScreen = newScreen;
        }
    }

    public static class KeyPressed extends ScreenEvent {
        private final int keyCode;

        /**
         * Only the key code is carried; Forge's event also gives the scan code and modifiers.
         */
        public KeyPressed(Screen screen, int keyCode) {
            super(screen);
            this.keyCode = keyCode;
        }

        public int getKeyCode() {
            return keyCode;
        }

        @Cancelable
        public static class Pre extends KeyPressed {
            public Pre(Screen screen, int keyCode) {
                super(screen, keyCode);
            }
        }
    }

    public static class CharacterTyped extends ScreenEvent {
        /**
         * There is no character or modifiers here, unlike Forge's event, which gives both.
         */
        public CharacterTyped(Screen screen) {
            super(screen);
        }

        @Cancelable
        public static class Pre extends CharacterTyped {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    public static class MouseButtonPressed extends ScreenEvent {
        /**
         * There is no cursor position or button here, which Forge's event carries.
         */
        public MouseButtonPressed(Screen screen) {
            super(screen);
        }

        @Cancelable
        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    public static class MouseScrolled extends ScreenEvent {
        /**
         * There is no scroll delta or cursor position here, unlike Forge's event.
         */
        public MouseScrolled(Screen screen) {
            super(screen);
        }

        @Cancelable
        public static class Pre extends MouseScrolled {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    public static class MouseDragged extends ScreenEvent {
        public MouseDragged(Screen screen) {
            super(screen);
        }

        @Cancelable
        public static class Pre extends MouseDragged {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    public static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;

        /**
         * There is no mouse position or partial tick here, which Forge's event gives.
         */
        public Render(Screen screen, GuiGraphics guiGraphics) {
            super(screen);
            this.guiGraphics = guiGraphics;
        }

        public GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }

        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics guiGraphics) {
                super(screen, guiGraphics);
            }
        }
    }
}
