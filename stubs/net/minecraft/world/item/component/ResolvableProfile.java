// Plain stand-in for the game (net.minecraft.world.item.component.ResolvableProfile), not the real thing.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

/** The player a head shows. */
public record ResolvableProfile(GameProfile profile) {
    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile);
    }
}
