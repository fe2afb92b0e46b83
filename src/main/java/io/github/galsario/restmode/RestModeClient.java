/*
 * Wires client-only setup: a config screen factory for the mod list and a tick listener that
 * creates the overlay folder once.
 */
package io.github.galsario.restmode;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class RestModeClient {
    /**
     * The overlay folder is created only after this many END-phase client ticks.
     */
    private static final int OVERLAY_FOLDER_CREATE_DELAY_TICKS = 100;
    private static boolean overlayFolderEnsured = false;
    private static int overlayFolderCreateDelayTicks = OVERLAY_FOLDER_CREATE_DELAY_TICKS;

    public static void registerClient(FMLJavaModLoadingContext context) {
        registerConfigScreen(context);
        MinecraftForge.EVENT_BUS.addListener(RestModeClient::onClientTick);
    }

    public static void registerConfigScreen(FMLJavaModLoadingContext context) {
        context.registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new RestModeConfigScreen(parent))
        );
    }

    /**
     * Counts down the delay on END-phase ticks, then calls ensureOverlayFolder exactly once. The
     * flag is set before the call, so a failing call is not retried on later ticks.
     */
    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || overlayFolderEnsured) {
            return;
        }
        if (overlayFolderCreateDelayTicks > 0) {
            overlayFolderCreateDelayTicks--;
            return;
        }
        overlayFolderEnsured = true;
        RestModeFiles.ensureOverlayFolder();
    }
}
