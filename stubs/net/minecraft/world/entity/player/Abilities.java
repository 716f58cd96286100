// Plain stand-in for the game (net.minecraft.world.entity.player.Abilities), not the real thing.
package net.minecraft.world.entity.player;

/** What a player may do: fly, build instantly, and its flying speed. */
public class Abilities {
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    private float flyingSpeed = 0.05F;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlyingSpeed(float flyingSpeed) {
        this.flyingSpeed = flyingSpeed;
    }
}
