// Stand-in for Minecraft's KeyMapping: a bound key, whether it is held, and its queued presses.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    final int key;
    int clickCount = 0;
    private boolean down = false;

    public KeyMapping(String name, int key) {
        this.name = name;
        this.key = key;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /**
     * Takes one queued press; false once none are left.
     */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }
}
