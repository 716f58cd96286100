// Plain stand-in for the game (net.minecraft.sounds.SoundEvents), not the real thing.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** The sounds named by the mod; some are handed out as holders, as the mod's calls expect. */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = event("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = event("block.amethyst_cluster.break");
    public static final SoundEvent BEACON_ACTIVATE = event("block.beacon.activate");
    public static final SoundEvent BEACON_AMBIENT = event("block.beacon.ambient");
    public static final SoundEvent BEACON_DEACTIVATE = event("block.beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = event("block.beacon.power_select");
    public static final SoundEvent BELL_BLOCK = event("block.bell.use");
    public static final SoundEvent BELL_RESONATE = event("block.bell.resonate");
    public static final SoundEvent BLAZE_SHOOT = event("entity.blaze.shoot");
    public static final SoundEvent BOOK_PAGE_TURN = event("item.book.page_turn");
    public static final SoundEvent CONDUIT_ACTIVATE = event("block.conduit.activate");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = event("block.enchantment_table.use");
    public static final SoundEvent ENDERMAN_TELEPORT = event("entity.enderman.teleport");
    public static final SoundEvent ENDER_DRAGON_GROWL = event("entity.ender_dragon.growl");
    public static final SoundEvent ENDER_EYE_DEATH = event("entity.ender_eye.death");
    public static final SoundEvent END_PORTAL_SPAWN = event("block.end_portal.spawn");
    public static final SoundEvent EVOKER_CAST_SPELL = event("entity.evoker.cast_spell");
    public static final SoundEvent FIREWORK_ROCKET_BLAST_FAR = event("entity.firework_rocket.blast_far");
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST = event("entity.firework_rocket.large_blast");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = event("entity.firework_rocket.launch");
    public static final SoundEvent FIREWORK_ROCKET_TWINKLE = event("entity.firework_rocket.twinkle");
    public static final SoundEvent GLASS_BREAK = event("block.glass.break");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = event("entity.lightning_bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = event("entity.lightning_bolt.thunder");
    public static final SoundEvent PLAYER_LEVELUP = event("entity.player.levelup");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = event("block.respawn_anchor.charge");
    public static final SoundEvent TOTEM_USE = event("item.totem.use");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = event("ui.toast.challenge_complete");
    public static final SoundEvent WARDEN_SONIC_BOOM = event("entity.warden.sonic_boom");
    public static final SoundEvent WITHER_SPAWN = event("entity.wither.spawn");

    /**
     * These holders wrap their events directly, unlike the game, where holder fields of
     * SoundEvents are references into the sound event registry.
     */
    public static final Holder<SoundEvent> BREEZE_WIND_CHARGE_BURST = new Holder.Direct<>(event("entity.wind_charge.wind_burst"));
    public static final Holder<SoundEvent> GENERIC_EXPLODE = new Holder.Direct<>(event("entity.generic.explode"));
    public static final Holder<SoundEvent> HOE_TILL = new Holder.Direct<>(event("item.hoe.till"));
    public static final Holder<SoundEvent> ITEM_BREAK = new Holder.Direct<>(event("entity.item.break"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = new Holder.Direct<>(event("block.note_block.bell"));
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = new Holder.Direct<>(event("block.note_block.chime"));
    public static final Holder<SoundEvent> NOTE_BLOCK_FLUTE = new Holder.Direct<>(event("block.note_block.flute"));
    public static final Holder<SoundEvent> TRIDENT_THUNDER = new Holder.Direct<>(event("item.trident.thunder"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = new Holder.Direct<>(event("ui.button.click"));

    private SoundEvents() {
    }

    /**
     * Builds a bare event under the minecraft namespace and registers nothing, unlike the game's
     * SoundEvents, which registers each event in the sound event registry.
     */
    private static SoundEvent event(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
