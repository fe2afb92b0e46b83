/*
 * Entry point that registers the client config spec on every distribution and sets up client-only
 * handlers only when running on the client.
 */
package io.github.galsario.restmode;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(RestMode.MOD_ID)
public class RestMode {
    public static final String MOD_ID = "restmode";

    public RestMode(FMLJavaModLoadingContext context) {
        // Register client config for runtime options
        context.registerConfig(ModConfig.Type.CLIENT, RestModeConfig.SPEC);

        // Register client-side handlers for the client distribution only.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The check keeps client classes from being loaded on a dedicated server.
            RestModeClient.registerClient(context);
        }
    }
}
