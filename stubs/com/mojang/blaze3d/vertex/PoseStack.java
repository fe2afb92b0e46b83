// Stand-in for Mojang's PoseStack: counts pushed poses; translations move nothing.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private int depth = 0;

    public void pushPose() {
        depth++;
    }

    /**
     * Throws when popping more poses than were pushed, as an unbalanced pop is a bug.
     */
    public void popPose() {
        if (depth == 0) {
            throw new IllegalStateException("popPose without pushPose");
        }
        depth--;
    }

    public void translate(float x, float y, float z) {
    }
}
