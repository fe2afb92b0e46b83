// Stand-in for Minecraft's launcher: runs the game with the mod, played from typed commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;

/**
 * Creates the game, loads the mod through the stand-in loader and ticks 20 times a second, while the
 * player's input comes as typed commands, one per line, on standard input.
 */
public class Main {
    private static final String USAGE = "commands: wait S | key|press|release escape|w|a|s|d|space|backspace|enter"
            + " | type TEXT | mouse X Y | click X Y | scroll | move | look | focus on|off | config | leave | join | status | quit";
    private static final Map<String, Integer> KEYS = Map.of("escape", GLFW.GLFW_KEY_ESCAPE, "w", GLFW.GLFW_KEY_W,
            "a", GLFW.GLFW_KEY_A, "s", GLFW.GLFW_KEY_S, "d", GLFW.GLFW_KEY_D, "space", GLFW.GLFW_KEY_SPACE,
            "backspace", GLFW.GLFW_KEY_BACKSPACE, "enter", GLFW.GLFW_KEY_ENTER);

    private final Minecraft minecraft;
    private final List<FMLJavaModLoadingContext> mods;
    private long waitUntil = 0L;

    private Main(Minecraft minecraft, List<FMLJavaModLoadingContext> mods) {
        this.minecraft = minecraft;
        this.mods = mods;
    }

    public static void main(String[] args) throws InterruptedException {
        // Without --gameDir the game folder is run, whereas the game's launcher defaults to the
        // working directory.
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[i + 1]);
            }
        }
        FMLPaths.setup(gameDir);
        Minecraft minecraft = new Minecraft();
        minecraft.player = new LocalPlayer();
        Main game = new Main(minecraft, ModLoader.loadMods());

        // The reader thread only queues lines; the game thread carries out one between two ticks.
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    commands.add(line);
                }
            } catch (IOException e) {
                System.err.println("Failed to read input: " + e);
            }
            commands.add("quit");
        }, "input");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long tickStart = System.currentTimeMillis();
            minecraft.runTick();
            // At most one command runs per tick, and none until a wait has passed; the game takes
            // its input from GLFW window callbacks instead.
            if (System.currentTimeMillis() >= game.waitUntil && !commands.isEmpty() && !game.run(commands.take().trim())) {
                return;
            }
            // Each tick sleeps out the rest of 50 ms with no catch-up, so a slow tick just
            // stretches the interval, whereas the game's timer runs extra ticks to make up lost
            // time.
            Thread.sleep(Math.max(0L, tickStart + 50L - System.currentTimeMillis()));
        }
    }

    /**
     * Carries out one command; false on quit.
     */
    private boolean run(String command) {
        String[] words = command.split("\\s+");
        String rest = command.contains(" ") ? command.substring(command.indexOf(' ') + 1) : "";
        try {
            switch (words[0]) {
                case "quit" -> {
                    return false;
                }
                case "wait" -> waitUntil = System.currentTimeMillis() + (long) (Double.parseDouble(rest) * 1000);
                case "key" -> {
                    minecraft.keyboardHandler.keyPress(key(rest), GLFW.GLFW_PRESS);
                    minecraft.keyboardHandler.keyPress(key(rest), GLFW.GLFW_RELEASE);
                }
                case "press" -> minecraft.keyboardHandler.keyPress(key(rest), GLFW.GLFW_PRESS);
                case "release" -> minecraft.keyboardHandler.keyPress(key(rest), GLFW.GLFW_RELEASE);
                case "type" -> rest.chars().forEach(c -> minecraft.keyboardHandler.charTyped((char) c));
                case "mouse" -> minecraft.mouseHandler.onMove(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                case "click" -> {
                    minecraft.mouseHandler.onMove(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                    minecraft.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
                    minecraft.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
                }
                case "scroll" -> minecraft.mouseHandler.onScroll(1.0);
                case "move" -> minecraft.player.setPos(minecraft.player.position().add(minecraft.player.getLookAngle()));
                case "look" -> minecraft.player.setYRot(minecraft.player.getYRot() + 30f);
                case "focus" -> minecraft.setWindowActive(words[1].equals("on"));
                case "config" -> openConfigScreen();
                // Leaving only drops the player here; the game's disconnect also drops the level.
                case "leave" -> minecraft.player = null;
                case "join" -> minecraft.player = new LocalPlayer();
                case "status" -> printStatus();
                default -> System.out.println(USAGE);
            }
        } catch (RuntimeException e) {
            // A mistyped command (a missing number, no player for move) is answered, not fatal.
            System.out.println(USAGE);
        }
        return true;
    }

    private static int key(String name) {
        Integer key = KEYS.get(name);
        if (key == null) {
            throw new IllegalArgumentException("unknown key " + name);
        }
        return key;
    }

    /**
     * As Forge's mod list does: the mod's ConfigScreenFactory makes the screen, with the open one as parent.
     */
    private void openConfigScreen() {
        for (FMLJavaModLoadingContext mod : mods) {
            mod.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).ifPresent(factory ->
                    minecraft.setScreen(factory.screenFunction().apply(minecraft, minecraft.screen)));
        }
    }

    private void printStatus() {
        StringBuilder out = new StringBuilder("--- status ---\n");
        out.append("frame limit: ").append(minecraft.options.framerateLimit().get()).append('\n');
        out.append("master volume: ").append(minecraft.options.getSoundSourceVolume(SoundSource.MASTER)).append('\n');
        out.append("particles: ").append(minecraft.options.particles().get()).append('\n');
        out.append("simulation distance: ").append(minecraft.options.simulationDistance().get()).append('\n');
        out.append("window focused: ").append(minecraft.isWindowActive()).append('\n');
        out.append("screen: ").append(minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()).append('\n');
        out.append("keys down:");
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.isDown()) {
                out.append(' ').append(mapping.getName());
            }
        }
        LocalPlayer player = minecraft.player;
        out.append("\nplayer: ").append(player == null ? "not in a world" : player.position() + " yaw " + player.getYRot());
        out.append("\nlast frame:\n");
        minecraft.getLastFrame().calls().forEach(call -> out.append("  ").append(call).append('\n'));
        System.out.print(out);
        System.out.flush();
    }
}
