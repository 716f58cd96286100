// Plain stand-in for the game (net.minecraft.world.entity.HumanoidArm), not the real thing.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
