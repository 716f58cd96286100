// Plain stand-in for the game (net.minecraft.client.renderer.state.CameraRenderState), not the real thing.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

/** Where the camera is for one frame. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
