// Stand-in for Mojang's RenderSystem: keeps the shader colour; the blend and depth switches do nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        // A copy; Mojang's returns the live array.
        return shaderColor.clone();
    }
}
