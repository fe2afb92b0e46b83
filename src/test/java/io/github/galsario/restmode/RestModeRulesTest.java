/*
 * Checks the mod's fixed rules. These cover how config strings map to exit modes and overlay
 * positions, and how slider clicks become snapped values. They also cover where the overlay lands
 * for each position and size, and what image processing keeps when an image has no pale
 * background.
 */
package io.github.galsario.restmode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class RestModeRulesTest extends GameTestBase {
    @Test
    void configStringsFallBackAndNextWrapsAround() {
        // An unknown string or null gives ANY_ACTIVITY or CENTER, and next() wraps from the last
        // constant to the first.
        assertEquals(RestExitMode.ANY_ACTIVITY, RestExitMode.fromConfig("sometimes"));
        assertEquals(RestExitMode.ANY_ACTIVITY, RestExitMode.fromConfig(null));
        assertEquals(RestExitMode.ESCAPE_ONLY, RestExitMode.fromConfig("escape_only"));
        assertEquals(RestExitMode.ANY_ACTIVITY, RestExitMode.ESCAPE_ONLY.next());
        assertEquals(OverlayPosition.CENTER, OverlayPosition.fromConfig("middle"));
        assertEquals(OverlayPosition.CENTER, OverlayPosition.fromConfig(null));
        assertEquals(OverlayPosition.BOTTOM_LEFT, OverlayPosition.fromConfig("bottom_left"));
        assertEquals(OverlayPosition.TOP_CENTER, OverlayPosition.TOP_LEFT.next());
        assertEquals(OverlayPosition.TOP_LEFT, OverlayPosition.BOTTOM_RIGHT.next());
    }

    @Test
    void slidersSnapToTheirStepsWithinRange() {
        openSettings(null);
        // Each slider spans x 220 to 420; a click sets its value from the cursor's x.
        click(386, 190);
        assertEquals(0.8, RestModeConfig.CAT_OVERLAY_OPACITY.get(), 1e-9);
        click(354, 234);
        assertEquals(0.6, RestModeConfig.DIM_MAX_ALPHA.get(), 1e-9);
        click(300, 168);
        assertEquals(5, RestModeConfig.CAT_OVERLAY_SIZE.get());
        click(220, 234);
        assertEquals(0.05, RestModeConfig.DIM_MAX_ALPHA.get(), 1e-9);
        click(220, 168);
        assertEquals(1, RestModeConfig.CAT_OVERLAY_SIZE.get());
        click(419.9, 190);
        assertEquals(1.0, RestModeConfig.CAT_OVERLAY_OPACITY.get(), 1e-9);
    }

    @Test
    void overlayIsPlacedAtEachEdgeOrCentreWithTheMargin() {
        holdPreview();
        tickUntil(() -> blit().contains("of 256x256"));
        // Size 6 draws the 256x256 default at 216x216 on the 640x360 GUI.
        assertEquals("32 32 216 216", placement("top_left"));
        assertEquals("212 72 216 216", placement("center"));
        assertEquals("392 112 216 216", placement("bottom_right"));
        RestModeConfig.CAT_OVERLAY_SIZE.set(10);
        // At size 10 the image is 360x360, the full GUI height, and sits flush with the corner
        // with no margin: x = 640 − 360 = 280, y = 0.
        assertEquals("280 0 360 360", placement("bottom_right"));
    }

    private String placement(String position) {
        RestModeConfig.CAT_OVERLAY_POSITION.set(position);
        tick(1);
        // From "blit <texture> 212 32 216 216 of 256x256 alpha 1.00" this keeps "212 32 216 216".
        return blit().split(" ", 3)[2].split(" of ")[0];
    }

    @Test
    void imageWithoutAPaleBackgroundKeepsItsPixelsButGetsRoundedCorners() throws IOException {
        // Pale and opaque everywhere but in a dark border.
        writePng(64, 64, (x, y) -> x < 8 || y < 8 || x >= 56 || y >= 56 ? 0xFF202020 : 0xFFF0F0F0);
        holdPreview();
        tickUntil(() -> blit().contains("of 64x64"));
        NativeImage texture = overlayTexture();
        // These greys have equal red and blue, so ARGB and the texture's packing give the same
        // int; the centre and border keep their colours.
        assertEquals(0xFFF0F0F0, texture.getPixelRGBA(32, 32));
        assertEquals(0xFF202020, texture.getPixelRGBA(32, 6));
        // The corner pixels lose all their alpha, which gives the rounded corners.
        assertEquals(0, texture.getPixelRGBA(0, 0) >>> 24);
        assertEquals(0, texture.getPixelRGBA(63, 63) >>> 24);
    }
}
