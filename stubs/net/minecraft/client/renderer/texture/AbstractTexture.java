// Stand-in for Minecraft's AbstractTexture: a texture on no GPU, so filters and closing do nothing.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    public void setFilter(boolean blur, boolean mipmap) {
    }

    @Override
    public void close() {
    }
}
