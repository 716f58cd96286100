// Plain stand-in for the game (net.minecraft.core.particles.ParticleTypes), not the real thing.
package net.minecraft.core.particles;

/**
 * Each type here is a bare named object entered in no registry, unlike the game, which registers
 * every particle type under its id when the class loads.
 */
public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");
    public static final ParticleType<PowerParticleOption> DRAGON_BREATH = new ParticleType<>("dragon_breath");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("enchant");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType("explosion_emitter");
    public static final SimpleParticleType FIREWORK = new SimpleParticleType("firework");
    public static final SimpleParticleType FLAME = new SimpleParticleType("flame");
    public static final ParticleType<ColorParticleOption> FLASH = new ParticleType<>("flash");
    public static final SimpleParticleType GLOW = new SimpleParticleType("glow");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("large_smoke");
    public static final SimpleParticleType LAVA = new SimpleParticleType("lava");
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType("reverse_portal");
    public static final SimpleParticleType SONIC_BOOM = new SimpleParticleType("sonic_boom");
    public static final SimpleParticleType SOUL = new SimpleParticleType("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType("soul_fire_flame");
    public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType("totem_of_undying");

    private ParticleTypes() {
    }
}
