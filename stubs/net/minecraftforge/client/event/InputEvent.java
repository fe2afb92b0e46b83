// Stand-in for Forge's InputEvent: raw keyboard and mouse input outside of screens.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key;
        private final int action;

        public Key(int key, int action) {
            this.key = key;
            this.action = action;
        }

        public int getKey() {
            return key;
        }

        public int getAction() {
            return action;
        }
    }

    /**
     * This event carries no button, action or modifiers, unlike Forge's.
     */
    public static class MouseButton extends InputEvent {
        public static class Post extends MouseButton {
        }
    }

    public static class MouseScrollingEvent extends InputEvent {
    }
}
