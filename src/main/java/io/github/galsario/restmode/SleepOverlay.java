/*
 * Draws a client-side rest overlay: a black dimming fill plus an optional image that fades in once
 * the dim level passes a threshold. It draws over the in-game HUD when no screen is open, over the
 * pause screen, and as a full-strength preview. The image is chosen at most once a second: a
 * configured PNG file first, then a bundled resource, then a 256x256 picture painted in code.
 * Every source is processed in place before upload and shares one registered texture name, which
 * the static fields below track.
 */
package io.github.galsario.restmode;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = RestMode.MOD_ID, value = Dist.CLIENT)
public class SleepOverlay {

    /**
     * Warns about configured files that are missing the PNG header or fail to load.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The one name every loaded image is registered under, so the draw call never changes when the
     * source does.
     */
    private static final ResourceLocation OVERLAY_TEXTURE =
            ResourceLocation.tryBuild(RestMode.MOD_ID, "sleep_overlay_processed");
    private static final ResourceLocation DEFAULT_OVERLAY_SOURCE =
            ResourceLocation.tryBuild(RestMode.MOD_ID, "textures/gui/default_sleep_overlay.png");
    private static final long TEXTURE_CHECK_INTERVAL_MS = 1_000L;
    private static final String BUNDLED_DEFAULT_KEY = "bundled-default";
    private static final String GENERATED_DEFAULT_KEY = "generated-default";
    private static final float OLD_DEFAULT_IMAGE_OPACITY_70 = 0.7f;
    private static final float OLD_DEFAULT_IMAGE_OPACITY_90 = 0.9f;
    private static final float NEW_DEFAULT_IMAGE_OPACITY = 1.0f;
    private static final byte[] PNG_SIGNATURE = {
            (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A
    };

    /**
     * The texture currently registered under OVERLAY_TEXTURE; it is closed before a replacement is
     * created.
     */
    private static DynamicTexture overlayTexture = null;
    /**
     * Holds either a normalized file path or one of the two default keys, and decides whether a
     * reload can be skipped.
     */
    private static String loadedPath = "";
    private static long loadedLastModified = -1L;
    private static long nextTextureCheckTime = 0L;
    /**
     * Size of the current image as read; processing never resizes, so these also match the
     * texture.
     */
    private static int imageWidth = 0;
    private static int imageHeight = 0;
    /**
     * Set true by the first successful load and never set back to false in this class.
     */
    private static boolean imageAvailable = false;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Any open screen suppresses the HUD pass; the pause screen gets its own pass below, and
        // other screens get no overlay.
        if (mc.screen != null) {
            return;
        }

        renderOverlay(mc, event.getGuiGraphics(), FpsHandler.getDimAlpha(), true, true);
    }

    @SubscribeEvent
    public static void onRenderScreen(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof PauseScreen) {
            renderOverlay(Minecraft.getInstance(), event.getGuiGraphics(), FpsHandler.getDimAlpha(), true, true);
        }
    }

    /**
     * Uses full alpha, so both the dim fill and the image show at their configured maximum.
     */
    public static void renderPreview(Minecraft mc, GuiGraphics gui) {
        renderOverlay(mc, gui, 1.0f, true, true);
    }

    private static void renderOverlay(
            Minecraft mc,
            GuiGraphics gui,
            float alpha,
            boolean requireEnabled,
            boolean topLayer
    ) {
        // An alpha this low would draw nothing visible, so the pose and render state are left
        // untouched.
        if (alpha <= 0.001f) {
            return;
        }

        // Pushing far forward in z with the depth test off keeps the overlay above GUI drawn
        // earlier in the frame.
        if (topLayer) {
            gui.pose().pushPose();
            gui.pose().translate(0f, 0f, 1000f);
            RenderSystem.disableDepthTest();
        }

        // The finally block restores shader colour, blend and depth state and pops the pose even
        // if drawing throws.
        try {
            int width = mc.getWindow().getGuiScaledWidth();
            int height = mc.getWindow().getGuiScaledHeight();

            if (RestModeConfig.DIM_ENABLED.get()) {
                // Scales the configured maximum by the current level and puts it in the top byte
                // of a black colour, e.g. alpha 0.5 with maximum 0.6 gives 76.
                int a = (int) (alpha * RestModeConfig.DIM_MAX_ALPHA.get() * 255);
                int color = a << 24;
                gui.fill(0, 0, width, height, color);
            }

            // When requireEnabled is false the image is drawn even if the setting is off; the
            // texture is only checked once the level passes 0.15.
            if ((RestModeConfig.CAT_OVERLAY_ENABLED.get() || !requireEnabled) && alpha > 0.15f && updateOverlayTexture(mc)) {
                // Fades from 0 at level 0.15 to full at 0.40; e.g. level 0.275 gives (0.125 /
                // 0.25) = 0.5, then multiplied by the configured opacity.
                float imageAlpha = Math.min(1.0f, (alpha - 0.15f) / 0.25f)
                        * getEffectiveImageOpacity();
                int overlaySize = RestModeConfig.CAT_OVERLAY_SIZE.get();
                double maxScreenFraction = sizeToScreenFraction(overlaySize);
                int maxWidth = Math.max(1, (int) (width * maxScreenFraction));
                int maxHeight = Math.max(1, (int) (height * maxScreenFraction));

                // Fits the image inside the box while keeping its aspect ratio: a 480x270 screen
                // at size 5 gives a 240x135 box, and a 256x256 image scales by min(0.94, 0.53) to
                // 135x135.
                float scale = Math.min(
                        (float) maxWidth / imageWidth,
                        (float) maxHeight / imageHeight
                );
                int drawWidth = Math.max(1, (int) (imageWidth * scale));
                int drawHeight = Math.max(1, (int) (imageHeight * scale));

                OverlayPosition position = OverlayPosition.fromConfig(RestModeConfig.CAT_OVERLAY_POSITION.get());
                // Size 10 fills the whole screen, so the 32-unit margin is dropped there.
                int margin = overlaySize >= 10 ? 0 : 32;
                int x = getOverlayX(position, width, drawWidth, margin);
                int y = getOverlayY(position, height, drawHeight, margin);

                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                // The image alpha goes through the shader colour, which the finally block resets
                // to opaque white.
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, imageAlpha);
                gui.blit(OVERLAY_TEXTURE, x, y, drawWidth, drawHeight,
                        0, 0, imageWidth, imageHeight,
                        imageWidth, imageHeight);
                RenderSystem.disableBlend();
            }
        } finally {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.disableBlend();
            if (topLayer) {
                RenderSystem.enableDepthTest();
                gui.pose().popPose();
            }
        }
    }

    /**
     * A configured value exactly equal to 0.7 or 0.9 is drawn at 1.0; any other value is used as
     * is.
     */
    private static float getEffectiveImageOpacity() {
        float opacity = RestModeConfig.CAT_OVERLAY_OPACITY.get().floatValue();
        if (Float.compare(opacity, OLD_DEFAULT_IMAGE_OPACITY_70) == 0
                || Float.compare(opacity, OLD_DEFAULT_IMAGE_OPACITY_90) == 0) {
            return NEW_DEFAULT_IMAGE_OPACITY;
        }
        return opacity;
    }

    private static boolean updateOverlayTexture(Minecraft mc) {
        // Between checks the cached result is returned, so files are read at most once per second.
        long now = System.currentTimeMillis();
        if (now < nextTextureCheckTime) {
            return imageAvailable;
        }
        nextTextureCheckTime = now + TEXTURE_CHECK_INTERVAL_MS;

        // A custom file always wins; it returns true without rereading when the path and modified
        // time are unchanged.
        if (tryLoadCustomOverlay(mc)) {
            return true;
        }

        // With no usable custom file, a default already in place is kept; a custom image still in
        // place does not count, so the bundled default replaces it.
        if (imageAvailable && (BUNDLED_DEFAULT_KEY.equals(loadedPath) || GENERATED_DEFAULT_KEY.equals(loadedPath))) {
            return true;
        }

        if (tryLoadBundledDefaultOverlay(mc)) {
            return true;
        }

        // Painting in code cannot fail, so after this imageAvailable is true.
        loadGeneratedDefaultOverlay(mc);
        return imageAvailable;
    }

    private static boolean tryLoadCustomOverlay(Minecraft mc) {
        // A blank path turns the custom file off and lets the defaults take over.
        String configuredPath = RestModeConfig.CAT_OVERLAY_PATH.get().trim();
        if (configuredPath.isEmpty()) {
            return false;
        }

        Path path = Path.of(configuredPath);
        if (!path.isAbsolute()) {
            // Relative paths are resolved against the Forge config directory, e.g. "rest.png"
            // becomes <config>/rest.png.
            path = FMLPaths.CONFIGDIR.get().resolve(path);
        }
        path = path.normalize();

        try {
            if (!Files.isRegularFile(path)) {
                return false;
            }

            long lastModified = Files.getLastModifiedTime(path).toMillis();
            String currentPath = path.toString();
            // Comparing the normalized path string and the modified time lets a file edited in
            // place be picked up within about a second.
            if (imageAvailable
                    && currentPath.equals(loadedPath)
                    && lastModified == loadedLastModified) {
                return true;
            }

            // Files without the PNG header are logged and skipped, so the defaults are used in
            // their place.
            if (!hasPngSignature(path)) {
                LOGGER.warn("RestMode overlay image is not a PNG file: {}", path);
                return false;
            }

            try (InputStream stream = Files.newInputStream(path)) {
                NativeImage image = NativeImage.read(stream);
                loadProcessedImage(mc, image, currentPath, lastModified, true);
                return true;
            }
        } catch (IOException e) {
            // Any read or decode failure counts as no custom image, so the caller falls back to a
            // default.
            LOGGER.warn("Failed to load RestMode overlay image: {}", path, e);
            return false;
        }
    }

    private static boolean tryLoadBundledDefaultOverlay(Minecraft mc) {
        // A missing or unreadable resource returns false quietly, and the picture painted in code
        // is used instead.
        try (InputStream stream = mc.getResourceManager().open(DEFAULT_OVERLAY_SOURCE)) {
            NativeImage image = NativeImage.read(stream);
            loadProcessedImage(mc, image, BUNDLED_DEFAULT_KEY, 0L, false);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void loadGeneratedDefaultOverlay(Minecraft mc) {
        NativeImage image = createGeneratedDefaultImage();
        loadProcessedImage(mc, image, GENERATED_DEFAULT_KEY, 0L, false);
    }

    private static void loadProcessedImage(
            Minecraft mc,
            NativeImage image,
            String sourceKey,
            long lastModified,
            boolean cleanCheckerboard
    ) {
        // Size is recorded before processing; both steps below change only alpha, so it stays
        // valid.
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        // Only custom files get the background check; bundled and painted images skip it, but all
        // three get the rounded, feathered edge.
        if (cleanCheckerboard) {
            removeCheckerboardBackground(image);
        }
        applySoftRoundedCorners(image);

        // Closing the old texture first frees its GPU memory before the same name is registered
        // again.
        if (overlayTexture != null) {
            overlayTexture.close();
        }
        overlayTexture = new DynamicTexture(image);
        overlayTexture.setFilter(true, false);
        mc.getTextureManager().register(OVERLAY_TEXTURE, overlayTexture);

        // These are set last, so a failed read earlier leaves the previous source's keys
        // unchanged.
        loadedPath = sourceKey;
        loadedLastModified = lastModified;
        imageAvailable = true;
    }

    /**
     * Maps sizes 1..10 to 10%..100% of the screen in steps of 10%; e.g. size 5 gives 0.5, and
     * out-of-range values are clamped first.
     */
    private static double sizeToScreenFraction(int size) {
        int clampedSize = clamp(size, 1, 10);
        return 0.10 + (clampedSize - 1) * 0.10;
    }

    private static int getOverlayX(OverlayPosition position, int screenWidth, int drawWidth, int margin) {
        return switch (position) {
            case TOP_LEFT, CENTER_LEFT, BOTTOM_LEFT -> margin;
            case TOP_RIGHT, CENTER_RIGHT, BOTTOM_RIGHT -> screenWidth - drawWidth - margin;
            // Any other position centres horizontally.
            default -> (screenWidth - drawWidth) / 2;
        };
    }

    private static int getOverlayY(OverlayPosition position, int screenHeight, int drawHeight, int margin) {
        return switch (position) {
            case TOP_LEFT, TOP_RIGHT, TOP_CENTER -> margin;
            case BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER -> screenHeight - drawHeight - margin;
            // Any other position centres vertically.
            default -> (screenHeight - drawHeight) / 2;
        };
    }

    private static boolean hasPngSignature(Path path) throws IOException {
        // Reads the whole file, then compares its first eight bytes to the PNG signature; files
        // shorter than eight bytes fail.
        byte[] header = Files.readAllBytes(path);
        if (header.length < PNG_SIGNATURE.length) {
            return false;
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (header[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    private static NativeImage createGeneratedDefaultImage() {
        int width = 256;
        int height = 256;
        // Starts from a fully transparent 256x256 canvas, then paints shapes in order; later
        // shapes overwrite earlier pixels, so the cream ellipse sits on the orange one and the
        // lines go last.
        NativeImage image = new NativeImage(width, height, true);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setPixelRGBA(x, y, rgba(0, 0, 0, 0));
            }
        }

        int orange = rgba(236, 159, 83, 255);
        int cream = rgba(255, 219, 177, 255);
        int outline = rgba(79, 55, 42, 255);
        int eye = rgba(31, 27, 24, 255);
        int blush = rgba(210, 127, 67, 255);
        int nose = rgba(160, 82, 78, 255);

        fillTriangle(image, 62, 82, 98, 22, 126, 88, orange);
        fillTriangle(image, 130, 88, 158, 22, 194, 82, orange);
        fillTriangle(image, 81, 76, 100, 43, 116, 82, rgba(255, 199, 150, 255));
        fillTriangle(image, 140, 82, 156, 43, 175, 76, rgba(255, 199, 150, 255));
        fillEllipse(image, 128, 136, 78, 70, orange);
        fillEllipse(image, 128, 158, 54, 34, cream);
        fillEllipse(image, 101, 127, 8, 12, eye);
        fillEllipse(image, 155, 127, 8, 12, eye);
        fillEllipse(image, 128, 150, 8, 5, nose);
        fillEllipse(image, 88, 111, 18, 7, blush);
        fillEllipse(image, 168, 111, 18, 7, blush);
        drawLine(image, 62, 150, 104, 144, outline);
        drawLine(image, 61, 166, 105, 157, outline);
        drawLine(image, 152, 144, 194, 150, outline);
        drawLine(image, 151, 157, 195, 166, outline);

        return image;
    }

    private static void removeCheckerboardBackground(NativeImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Images under 16 pixels on a side are left alone.
        if (width < 16 || height < 16) {
            return;
        }

        // Corner sample side is a twelfth of the shorter side, between 2 and 24; a 256x256 image
        // gives 21.
        int cornerSize = Math.max(2, Math.min(Math.min(width, height) / 12, 24));
        int paleOpaqueCornerPixels = 0;
        int cornerPixels = 0;

        for (int y = 0; y < cornerSize; y++) {
            for (int x = 0; x < cornerSize; x++) {
                if (isPaleOpaquePixel(image.getPixelRGBA(x, y))) {
                    paleOpaqueCornerPixels++;
                }
                if (isPaleOpaquePixel(image.getPixelRGBA(width - 1 - x, y))) {
                    paleOpaqueCornerPixels++;
                }
                if (isPaleOpaquePixel(image.getPixelRGBA(x, height - 1 - y))) {
                    paleOpaqueCornerPixels++;
                }
                if (isPaleOpaquePixel(image.getPixelRGBA(width - 1 - x, height - 1 - y))) {
                    paleOpaqueCornerPixels++;
                }
                cornerPixels += 4;
            }
        }

        // Acts only when at least three quarters of the four corner squares are pale and opaque;
        // for 21x21 squares that is 1323 of 1764 pixels.
        if (paleOpaqueCornerPixels < cornerPixels * 3 / 4) {
            return;
        }

        // Once triggered, every pale opaque pixel in the whole image is faded, not only those near
        // the corners.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = image.getPixelRGBA(x, y);
                if (isPaleOpaquePixel(color)) {
                    int a = alpha(color);
                    int targetAlpha = Math.max(0, a - checkerboardRemovalStrength(color));
                    image.setPixelRGBA(x, y, withAlpha(color, targetAlpha));
                }
            }
        }
    }

    /**
     * Pale means nearly opaque (alpha at least 240), light (brightest channel at least 175) and
     * near grey (channel spread at most 18); e.g. (200,195,190) passes with spread 10.
     */
    private static boolean isPaleOpaquePixel(int color) {
        if (alpha(color) < 240) {
            return false;
        }

        int r = red(color);
        int g = green(color);
        int b = blue(color);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return max >= 175 && max - min <= 18;
    }

    /**
     * Brighter greys lose more alpha: an average of 210 or more makes the pixel fully transparent,
     * while an opaque pixel averaging 200 drops to 255 - 210 = 45.
     */
    private static int checkerboardRemovalStrength(int color) {
        int r = red(color);
        int g = green(color);
        int b = blue(color);
        int brightness = (r + g + b) / 3;
        if (brightness >= 210) {
            return 255;
        }
        if (brightness >= 190) {
            return 210;
        }
        return 150;
    }

    /**
     * Fades a band along every edge and rounds the corners; images under 8 pixels on a side are
     * unchanged.
     */
    private static void applySoftRoundedCorners(NativeImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int minSide = Math.min(width, height);
        if (minSide < 8) {
            return;
        }

        // Radius is 8% of the shorter side, kept between 4 and 18; feather is 35% of that, between
        // 2 and 6. A 256-pixel image gets 18 and 6.
        float radius = Math.max(4.0f, Math.min(18.0f, minSide * 0.08f));
        float feather = Math.max(2.0f, Math.min(6.0f, radius * 0.35f));

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel centres are sampled, and alpha is scaled by the mask only where it is
                // below 1.
                float mask = roundedRectMask(x + 0.5f, y + 0.5f, width, height, radius, feather);
                if (mask < 1.0f) {
                    int color = image.getPixelRGBA(x, y);
                    int a = Math.round(alpha(color) * mask);
                    image.setPixelRGBA(x, y, withAlpha(color, a));
                }
            }
        }
    }

    private static float roundedRectMask(
            float x,
            float y,
            int width,
            int height,
            float radius,
            float feather
    ) {
        // Measures distance from the point to a rectangle inset by the radius; points inside it
        // get distance 0.
        float left = radius;
        float top = radius;
        float right = width - radius;
        float bottom = height - radius;

        float closestX = clamp(x, left, right);
        float closestY = clamp(y, top, bottom);
        float dx = x - closestX;
        float dy = y - closestY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);

        // Opaque up to radius - feather, transparent from radius outward, and linear between; with
        // radius 18 and feather 6, a distance of 15 gives 0.5.
        if (distance <= radius - feather) {
            return 1.0f;
        }
        if (distance >= radius) {
            return 0.0f;
        }
        return (radius - distance) / feather;
    }

    private static void fillEllipse(
            NativeImage image,
            int centerX,
            int centerY,
            int radiusX,
            int radiusY,
            int color
    ) {
        for (int y = centerY - radiusY; y <= centerY + radiusY; y++) {
            for (int x = centerX - radiusX; x <= centerX + radiusX; x++) {
                // Pixels outside the image are skipped, so shapes may overhang the canvas.
                if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
                    continue;
                }
                float dx = (x - centerX) / (float) radiusX;
                float dy = (y - centerY) / (float) radiusY;
                // Tests the normalized ellipse equation; a point exactly on the boundary is
                // filled.
                if (dx * dx + dy * dy <= 1.0f) {
                    image.setPixelRGBA(x, y, color);
                }
            }
        }
    }

    private static void fillTriangle(
            NativeImage image,
            int x1,
            int y1,
            int x2,
            int y2,
            int x3,
            int y3,
            int color
    ) {
        // Scans only the bounding box, clipped to the image.
        int minX = Math.max(0, Math.min(x1, Math.min(x2, x3)));
        int maxX = Math.min(image.getWidth() - 1, Math.max(x1, Math.max(x2, x3)));
        int minY = Math.max(0, Math.min(y1, Math.min(y2, y3)));
        int maxY = Math.min(image.getHeight() - 1, Math.max(y1, Math.max(y2, y3)));

        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                if (isInsideTriangle(x, y, x1, y1, x2, y2, x3, y3)) {
                    image.setPixelRGBA(x, y, color);
                }
            }
        }
    }

    private static boolean isInsideTriangle(
            int px,
            int py,
            int x1,
            int y1,
            int x2,
            int y2,
            int x3,
            int y3
    ) {
        float d1 = sign(px, py, x1, y1, x2, y2);
        float d2 = sign(px, py, x2, y2, x3, y3);
        float d3 = sign(px, py, x3, y3, x1, y1);
        boolean hasNegative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean hasPositive = d1 > 0 || d2 > 0 || d3 > 0;
        // Inside when the three edge signs do not disagree, so either winding order works and
        // points on an edge count as inside.
        return !(hasNegative && hasPositive);
    }

    private static float sign(int px, int py, int x1, int y1, int x2, int y2) {
        // The 2D cross product of (p - v2) and (v1 - v2), computed in int arithmetic and then
        // converted to float.
        return (px - x2) * (y1 - y2) - (x1 - x2) * (py - y2);
    }

    /**
     * Steps pixel by pixel from start to end, stamping a radius-2 disc at each step, so lines are
     * about five pixels thick and include both endpoints.
     */
    private static void drawLine(NativeImage image, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;
        int x = x1;
        int y = y1;

        while (true) {
            fillEllipse(image, x, y, 2, 2, color);
            if (x == x2 && y == y2) {
                return;
            }
            // Doubling the error lets both axis steps be decided with integer comparisons; a
            // diagonal move takes both branches.
            int e2 = err * 2;
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }
    }

    // Pixels are packed as ABGR, with red in the lowest byte.
    private static int rgba(int r, int g, int b, int a) {
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    private static int alpha(int color) { return (color >>> 24) & 0xFF; }
    private static int red(int color) { return color & 0xFF; }
    private static int green(int color) { return (color >>> 8) & 0xFF; }
    private static int blue(int color) { return (color >>> 16) & 0xFF; }
    /**
     * Keeps the colour bits and clamps the new alpha to 0..255 before placing it in the top byte.
     */
    private static int withAlpha(int color, int alpha) { return (color & 0x00FFFFFF) | (clamp(alpha, 0, 255) << 24); }
    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
    private static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }
}
