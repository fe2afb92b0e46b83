// Stand-in for Minecraft's Options: the key bindings and the settings the mod changes, at the game's defaults.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;
import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W);
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A);
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S);
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D);
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE);
    /**
     * Only five bindings are listed here, whereas the game's keyMappings array holds every
     * binding, such as attack, use and inventory.
     */
    public final KeyMapping[] keyMappings = {keyUp, keyLeft, keyDown, keyRight, keyJump};

    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>(12);
    private final Map<SoundSource, OptionInstance<Double>> soundSourceVolumes = new EnumMap<>(SoundSource.class);

    public Options() {
        for (SoundSource source : SoundSource.values()) {
            soundSourceVolumes.put(source, new OptionInstance<>(1.0));
        }
    }

    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<Integer> simulationDistance() {
        return simulationDistance;
    }

    public float getSoundSourceVolume(SoundSource source) {
        return getSoundSourceOptionInstance(source).get().floatValue();
    }

    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) {
        return soundSourceVolumes.get(source);
    }
}
