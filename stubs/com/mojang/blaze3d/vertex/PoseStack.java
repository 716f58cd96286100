// Plain stand-in for Blaze3d (com.mojang.blaze3d.vertex.PoseStack), not the real thing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of translations; nothing is drawn with it. */
public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();
    private double[] current = new double[3];

    public void pushPose() {
        stack.push(current.clone());
    }

    public void popPose() {
        current = stack.pop();
    }

    public void translate(double x, double y, double z) {
        current[0] += x;
        current[1] += y;
        current[2] += z;
    }
}
