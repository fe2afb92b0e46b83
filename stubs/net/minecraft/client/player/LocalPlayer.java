// Stand-in for Minecraft's LocalPlayer: a position and a facing, with no world behind them.
package net.minecraft.client.player;

import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    private Vec3 position = new Vec3(0.5, 64, 0.5);
    private float yRot = 0f;
    private float xRot = 0f;

    public Vec3 position() {
        return position;
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /**
     * The unit vector the player faces: yaw 0 looks along +z, and yaw turns toward -x.
     */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
