package com.elvelio.fun;

import com.elvelio.ElveLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Spectacle aérien lancé à la demande du client : le joueur est soulevé
 * au-dessus de son point de départ et protégé des dégâts pendant que
 * météores, éclairs, aurore et feux d'artifice, faits uniquement de
 * particules et de sons, se succèdent autour de lui.
 *
 * <p>Le lancement exige deux secondes d'immobilité, aucun coup reçu depuis
 * dix secondes, de ne pas être monté sur une entité et au plus
 * {@link #MAX_SHOWS} spectacles simultanés.
 */
public final class Spectacle {

	private Spectacle() {}

	/** Courbe « smoothstep » pour des accélérations douces. */
	private static double smooth(double t) {
		t = Mth.clamp(t, 0.0, 1.0);
		// Maps 0 to 0 and 1 to 1 with zero slope at both ends; 0.5 gives 0.5 and 0.25 gives
		// 0.15625.
		return t * t * (3.0 - 2.0 * t);
	}

	// ---- Timeline (ticks) ----
	/** Fin de la montée. */
	private static final int RISE_END = 60;
	/** Fin de la grande pluie de météores. */
	private static final int METEORS_END = 250;
	/** Fin des feux d'artifice, début du grand final. */
	private static final int FINALE = 300;
	/** Fin totale du spectacle. */
	private static final int DURATION = 345;
	/** Altitude gagnée au-dessus de l'ancre. */
	private static final double LIFT = 3.0;
	/**
	 * Ticks a meteor takes from the sky to the ground.
	 */
	private static final int METEOR_FALL = 16;
	/** Protection conservée après la fin du spectacle (ticks). */
	private static final int LANDING_GRACE = 100;
	/** Délai sans coup reçu exigé pour lancer : 200 ticks = 10 secondes. */
	private static final long HURT_QUIET_TICKS = 200L;
	/** Immobilité requise pour lancer : 40 ticks = 2 secondes. */
	private static final long STILL_TICKS = 40L;
	/**
	 * Squared so it compares directly with distanceToSqr: a 0.05-block tolerance.
	 */
	private static final double STILL_EPSILON_SQR = 0.05 * 0.05;
	/** Nombre maximum de spectacles simultanés. */
	private static final int MAX_SHOWS = 3;

	/** Palette des feux d'artifice (dégradés aléatoires par tir). */
	private static final int[] COLORS = {
		0xFF3B3B, 0xFFB000, 0xFFF35A, 0x4CFF6A, 0x38D6FF,
		0x6C5BFF, 0xFF4FD8, 0xFFFFFF,
	};

	/**
	 * A show whose player was restored (logout, world change, removal) stays in this list with a
	 * null player until its age reaches DURATION. Its effects keep playing at the anchor and it
	 * still counts toward MAX_SHOWS.
	 */
	private static final List<Show> SHOWS = new ArrayList<>();
	private static final Map<UUID, Long> LAST_HURT = new HashMap<>(); // tick du dernier coup reçu
	private static final Map<UUID, Still> STILL = new HashMap<>();
	private static final Map<UUID, Long> PROTECTED_UNTIL = new HashMap<>(); // MAX = show actif

	/** Gamme pentatonique majeure, en demi-tons, sur deux octaves. */
	private static final int[] SCALE = {0, 2, 4, 7, 9, 12, 14, 16, 19, 21, 24};

	/**
	 * Last point the player held within STILL_EPSILON_SQR, and the tick it was first reached.
	 */
	private static final class Still {
		Vec3 pos;
		long since;

		Still(Vec3 pos, long since) {
			this.pos = pos;
			this.since = since;
		}
	}

	public static void register() {
		// Payload sans donnée envoyé par le client pour lancer le spectacle.
		PayloadTypeRegistry.serverboundPlay().register(Start.TYPE, Start.CODEC);

		ServerPlayNetworking.registerGlobalReceiver(Start.TYPE,
				(payload, ctx) -> start(ctx.player()));

		ServerTickEvents.END_SERVER_TICK.register(Spectacle::tick);

		// Coups reçus : remet le chrono de quiétude.
		ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
			if (entity instanceof ServerPlayer p && taken > 0f) {
				// Only damage actually taken (taken > 0) restarts the quiet timer.
				LAST_HURT.put(p.getUUID(), (long) p.level().getServer().getTickCount());
			}
		});

		// Aucun dégât pendant un spectacle et sa retombée, sauf ceux qui
		// ignorent l'invulnérabilité.
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
			if (entity instanceof ServerPlayer p
					&& !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
				Long until = PROTECTED_UNTIL.get(p.getUUID());
				// Protection still holds on the tick equal to until and ends strictly after it, so
				// Long.MAX_VALUE never ends.
				return until == null || p.level().getServer().getTickCount() > until;
			}
			return true;
		});

		// Déconnexion en plein show : rendre le vol avant de libérer le joueur.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
				release(handler.getPlayer()));

		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			for (Show s : SHOWS) {
				// Entries with a null player were already restored on disconnect or world change.
				// Clearing the list drops whatever ticks remain.
				if (s.player != null) restore(s);
			}
			SHOWS.clear();
			// The next server counts its ticks from zero again, so tick stamps of this one go too.
			LAST_HURT.clear();
			STILL.clear();
			PROTECTED_UNTIL.clear();
		});

		// Vitesse de vol restée à 0 (show interrompu par un arrêt) : rendre un
		// vol normal à la connexion. Le champ ne vaut 0 que pendant un show.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			ServerPlayer p = handler.getPlayer();
			GameType gm = p.gameMode();
			Abilities a = p.getAbilities();
			// Creative and spectator players are skipped, since clearing mayfly would take their
			// flight away.
			if (gm != GameType.CREATIVE && gm != GameType.SPECTATOR
					&& a.getFlyingSpeed() == 0f) {
				a.mayfly = false;
				a.flying = false;
				a.setFlyingSpeed(0.05f);
				p.onUpdateAbilities();
				ElveLio.LOGGER.info("[spectacle] vol rendu à {} (spectacle interrompu par un arrêt)",
						p.getName().getString());
			}
		});
	}

	// ------------------------------------------------------------------
	// Lancement
	// ------------------------------------------------------------------

	static void start(ServerPlayer player) {
		long now = player.level().getServer().getTickCount();
		UUID id = player.getUUID();
		for (Show s : SHOWS) {
			// This compares by object, so only the same ServerPlayer instance is refused; a show
			// with a null player never matches.
			if (s.player == player) return; // déjà en spectacle (double-clic)
		}

		// Aucun coup reçu pendant les dix dernières secondes.
		Long hurt = LAST_HURT.get(id);
		if (hurt != null && now - hurt < HURT_QUIET_TICKS) {
			// Remaining seconds are rounded up: 15 ticks left gives (15 + 19) / 20 = 1, and a hit
			// on this very tick gives (200 + 19) / 20 = 10.
			long left = (HURT_QUIET_TICKS - (now - hurt) + 19) / 20;
			bar(player, Component.translatable("spectacle.elvelio.hurt", left));
			return;
		}

		// Immobilité requise avant le lancement.
		Still still = STILL.get(id);
		// No entry means no server tick has recorded the player yet. Launch needs 40 ticks without
		// straying 0.05 blocks from the stored point.
		if (still == null || now - still.since < STILL_TICKS) {
			bar(player, Component.translatable("spectacle.elvelio.move"));
			return;
		}

		if (player.isPassenger()) {
			bar(player, Component.translatable("spectacle.elvelio.riding"));
			return;
		}
		// The limit counts every list entry, including shows whose player was already restored.
		if (SHOWS.size() >= MAX_SHOWS) {
			bar(player, Component.translatable("spectacle.elvelio.busy"));
			return;
		}

		// The show is built before the abilities change because it snapshots mayfly, flying and
		// flying speed. Building it after the freeze would make restore hand back a flying speed
		// of 0.
		Show s = new Show(player);
		SHOWS.add(s);
		// This is set before the flight freeze. Long.MAX_VALUE keeps the player protected until
		// restore swaps it for a finite deadline.
		PROTECTED_UNTIL.put(id, Long.MAX_VALUE);
		// Vol figé : la vitesse nulle empêche le joueur de se déplacer en vol.
		Abilities a = player.getAbilities();
		a.mayfly = true;
		a.flying = true;
		a.setFlyingSpeed(0f);
		player.onUpdateAbilities();
		ElveLio.LOGGER.info("[spectacle] lancé par {}", player.getName().getString());
		sound(s, SoundEvents.BEACON_ACTIVATE, s.anchor, 2f, 0.8f);
		sound(s, SoundEvents.END_PORTAL_SPAWN, s.anchor, 0.6f, 1.8f);
	}

	private static void bar(ServerPlayer p, Component c) {
		p.sendSystemMessage(c, true);
	}

	/** Rend les capacités de vol du joueur et démarre la protection de retombée. */
	private static void restore(Show s) {
		ServerPlayer p = s.player;
		// Clearing the player makes restore run at most once per show: later ticks skip carry, the
		// totems and the end-of-show restore for this entry.
		s.player = null; // le tick suivant ignore l'entrée mourante
		Abilities a = p.getAbilities();
		a.mayfly = s.mayfly;
		a.flying = s.flying;
		a.setFlyingSpeed(s.flyingSpeed);
		p.onUpdateAbilities();
		// Clears the fall distance built up while carried, so the drop back does not count it.
		p.resetFallDistance();
		// Protection prolongée le temps de retomber.
		PROTECTED_UNTIL.put(p.getUUID(), p.level().getServer().getTickCount() + LANDING_GRACE);
	}

	private static void release(ServerPlayer p) {
		for (Show s : SHOWS) {
			if (s.player == p) restore(s);
		}
		// Forgetting the still point means a player who reconnects must again stay still for 40
		// ticks before launching.
		STILL.remove(p.getUUID());
	}

	// ------------------------------------------------------------------
	// Boucle de tick
	// ------------------------------------------------------------------

	private static void tick(MinecraftServer server) {
		long now = server.getTickCount();

		// Suivi d'immobilité + protection de retombée, pour tous les joueurs.
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			Still s = STILL.get(p.getUUID());
			// The reference point moves only when the player strays more than 0.05 blocks from it.
			// Slow drift is therefore measured against the stored point and resets the timer once
			// it adds up.
			if (s == null || s.pos.distanceToSqr(p.position()) > STILL_EPSILON_SQR) {
				STILL.put(p.getUUID(), new Still(p.position(), now));
			}
			// MAX = show actif (illimité) ; une échéance finie s'éteint à son terme
			// ou au sol, sauf pendant les premiers ticks de la retombée.
			Long until = PROTECTED_UNTIL.get(p.getUUID());
			if (until != null && until != Long.MAX_VALUE && (now > until || p.onGround())) {
				p.resetFallDistance();
				// Ground contact ends protection only once fewer than 90 ticks remain, so the
				// player stays covered during the first 10 ticks of the 100-tick grace even while
				// on the ground. Example: restored at tick 1000, until is 1100; touching ground at
				// tick 1005 keeps protection, touching ground at tick 1011 (89 left) removes it.
				if (now > until || until - now < 90L) {
					PROTECTED_UNTIL.remove(p.getUUID());
				}
			}
		}

		Iterator<Show> it = SHOWS.iterator();
		while (it.hasNext()) {
			Show s = it.next();
			step(s);
			// Age is incremented after step, so step sees ages 0 to 344 and the descent after
			// FINALE lasts DURATION - FINALE = 45 ticks.
			if (++s.age >= DURATION) {
				if (s.player != null) restore(s); // logout en plein show : vol déjà rendu
				it.remove();
			}
		}
	}

	private static void step(Show s) {
		RandomSource r = s.level.getRandom();
		int t = s.age;

		// 0) Le joueur est replacé en premier, puis les effets suivent son corps.
		carry(s);
		if (t < FINALE) {
			runeCircle(s, t);
			aura(s, t);
		}

		// 1) Invocation (0-3 s), puis décollage.
		if (t < RISE_END) invocation(s, t);
		else if (t == RISE_END) liftOff(s);

		// 2) Élévation terminée : mélodie jouée sur la cloche, totem au rythme.
		if (t >= RISE_END && t < FINALE) {
			melody(s, t);
			// Skipped after restore, since the entity event needs a player.
			if (t % 8 == 0 && s.player != null) totem(s);
		}

		// 3) Grande pluie de météores.
		if (t >= RISE_END && t < METEORS_END) {
			spawnMeteor(s, r);
			if (t % 3 == 0) aurora(s, t);
			if (t % 10 == 0) lightning(s, r);
		}
		Iterator<Meteor> it = s.meteors.iterator();
		while (it.hasNext()) {
			if (meteorTick(s, it.next(), r)) it.remove();
		}

		// 4) Feux d'artifice (fin du chapitre météores).
		if (t >= METEORS_END && t < FINALE && (t - METEORS_END) % 3 == 0) {
			firework(s, r);
			firework(s, r);
		}

		// 5) Grand final puis redescente scintillante.
		if (t == FINALE) grandFinale(s);
		// Six totems on consecutive ticks, 300 to 305.
		if (t >= FINALE && t < FINALE + 6 && s.player != null) totem(s);
		if (t > FINALE && t % 3 == 0) {
			Vec3 b = s.body();
			particle(s, ParticleTypes.END_ROD, b.x, b.y, b.z, 4, 0.6, 0.8, 0.6, 0.02);
			particle(s, ParticleTypes.GLOW, b.x, b.y - 1.0, b.z, 3, 0.5, 0.2, 0.5, 0.0);
		}

	}

	// ------------------------------------------------------------------
	// Entraînement du joueur
	// ------------------------------------------------------------------

	/**
	 * Maintient le joueur au-dessus de l'ancre, à la hauteur du moment.
	 * S'il a changé de monde ou a été retiré, on lui rend son vol.
	 */
	private static void carry(Show s) {
		ServerPlayer p = s.player;
		if (p == null) return; // show mourant, déjà restauré
		if (p.level() != s.level || p.isRemoved()) {
			restore(s); // a changé de monde : on rend le vol
			return;
		}
		// Réimpose le vol figé s'il a été modifié.
		Abilities a = p.getAbilities();
		// Any change to flight made elsewhere is undone each tick, so the player stays frozen
		// while carried.
		if (!a.flying || a.getFlyingSpeed() != 0f) {
			a.mayfly = true;
			a.flying = true;
			a.setFlyingSpeed(0f);
			p.onUpdateAbilities();
		}
		double targetY = s.anchor.y + s.lift();
		double dx = p.getX() - s.anchor.x;
		double dz = p.getZ() - s.anchor.z;
		// Drift beyond 0.5 blocks sideways or 1.5 blocks vertically snaps the player back; smaller
		// gaps are closed by velocity alone.
		if (dx * dx + dz * dz > 0.5 * 0.5 || Math.abs(p.getY() - targetY) > 1.5) {
			p.teleportTo(s.anchor.x, targetY, s.anchor.z);
		}
		// Rappel vertical doux vers la hauteur cible (au plus 0,25 bloc/tick).
		double vy = Mth.clamp((targetY - p.getY()) * 0.35, -0.25, 0.25);
		p.setDeltaMovement(0.0, vy, 0.0);
		p.syncVelocity = true;
		p.resetFallDistance();
	}

	// ------------------------------------------------------------------
	// Mise en scène
	// ------------------------------------------------------------------

	/** Cercle de runes tournant au sol, étoile intérieure et lueur d'enchantement. */
	private static void runeCircle(Show s, int t) {
		// Drawn every other tick: 36 ring points at radius 4.5 plus 6 × 7 star points.
		if (t % 2 != 0) return;
		double y = s.anchor.y + 0.1;
		double spin = t * 0.05;
		int ring = 36;
		for (int i = 0; i < ring; i++) {
			double a = spin + i * Math.PI * 2 / ring;
			particle(s, new DustParticleOptions(
					i % 3 == 0 ? 0xC77DFF : 0x7B2CFF, 1.4f),
					s.anchor.x + Math.cos(a) * 4.5, y, s.anchor.z + Math.sin(a) * 4.5, 1, 0, 0, 0, 0);
		}
		for (int k = 0; k < 6; k++) { // six segments de l'étoile
			// Each segment joins two points 120° apart on a radius-3 circle. Six such chords draw
			// two overlapping triangles, a six-pointed star spinning the opposite way to the ring.
			double a = -spin * 1.5 + k * Math.PI * 2 / 6;
			double a2 = a + Math.PI * 2 / 3;
			for (int j = 0; j <= 6; j++) {
				double f = j / 6.0;
				double x = Mth.lerp(f, Math.cos(a), Math.cos(a2)) * 3.0;
				double z = Mth.lerp(f, Math.sin(a), Math.sin(a2)) * 3.0;
				particle(s, new DustParticleOptions(0x38D6FF, 1.0f),
						s.anchor.x + x, y, s.anchor.z + z, 1, 0, 0, 0, 0);
			}
		}
		particle(s, ParticleTypes.ENCHANT, s.anchor.x, y + 0.5, s.anchor.z, 25, 3.5, 0.2, 3.5, 0.5);
	}

	/** Auréole + flammes fantômes orbitales autour du joueur. */
	private static void aura(Show s, int t) {
		Vec3 b = s.body();
		for (int i = 0; i < 10; i++) { // halo tournant
			double a = t * 0.25 + i * Math.PI * 2 / 10;
			particle(s, ParticleTypes.END_ROD, b.x + Math.cos(a) * 1.2, b.y + 0.9,
					b.z + Math.sin(a) * 1.2, 1, 0, 0, 0, 0);
			double c = -t * 0.18 + i * Math.PI * 2 / 10;
			particle(s, ParticleTypes.SOUL_FIRE_FLAME, b.x + Math.cos(c) * 1.6, b.y - 0.6,
					b.z + Math.sin(c) * 1.6, 1, 0, 0, 0, 0);
		}
		particle(s, ParticleTypes.GLOW, b.x, b.y, b.z, 8, 0.8, 1.0, 0.8, 0.02);
		particle(s, ParticleTypes.ELECTRIC_SPARK, b.x, b.y, b.z, 6, 0.6, 0.9, 0.6, 0.15);
		if (t >= RISE_END && t % 2 == 0) {
			particle(s, PowerParticleOption.create(
					ParticleTypes.DRAGON_BREATH, 1f), b.x, b.y - 1.2, b.z, 4, 0.3, 0.1, 0.3, 0.02);
		}
	}

	/** Invocation 0-3 s : trois spirales de particules montent en se resserrant. */
	private static void invocation(Show s, int t) {
		double progress = t / (double) RISE_END; // 0 -> 1
		for (int arm = 0; arm < 3; arm++) {
			for (int k = 0; k < 3; k++) {
				double a = t * 0.35 + arm * Math.PI * 2 / 3 + k * 0.12;
				// The radius shrinks from 3.2 toward 1.4 blocks while the spirals climb toward 9
				// blocks.
				double radius = 3.2 - progress * 1.8; // resserrement progressif
				double y = s.anchor.y + progress * 9.0 + k * 0.15;
				ParticleOptions p = switch (arm) {
					case 0 -> ParticleTypes.END_ROD;
					case 1 -> ParticleTypes.SOUL_FIRE_FLAME;
					default -> new DustParticleOptions(0xFF4FD8, 1.5f);
				};
				particle(s, p, s.anchor.x + Math.cos(a) * radius, y, s.anchor.z + Math.sin(a) * radius,
						1, 0, 0, 0, 0);
			}
		}
		particle(s, ParticleTypes.ENCHANT, s.anchor.x, s.anchor.y + 2.0, s.anchor.z, 30, 3.0, 2.0, 3.0, 1.2);
		particle(s, ParticleTypes.REVERSE_PORTAL, s.anchor.x, s.anchor.y + 1.0, s.anchor.z, 8, 1.5, 0.5, 1.5, 0.05);
		if (t % 3 == 0) {
			// Le chant monte en hauteur avec la progression.
			sound(s, SoundEvents.AMETHYST_BLOCK_CHIME, s.anchor, 2f, 0.5f + (float) progress * 1.5f);
		}
		if (t % 12 == 0) {
			sound(s, SoundEvents.EVOKER_CAST_SPELL, s.anchor, 1.5f, 0.8f + (float) progress * 0.6f);
			sound(s, SoundEvents.ENCHANTMENT_TABLE_USE, s.anchor, 2f, 0.7f + (float) progress);
		}
		if (t == 30) sound(s, SoundEvents.RESPAWN_ANCHOR_CHARGE, s.anchor, 2f, 0.6f);
	}

	/** Décollage : souffle au sol, colonne d'énergie et salve de sons d'un coup. */
	private static void liftOff(Show s) {
		// Trois anneaux de souffle vers l'extérieur.
		for (int ring = 0; ring < 3; ring++) {
			for (int i = 0; i < 48; i++) {
				double a = i * Math.PI * 2 / 48;
				particleMoving(s, ring == 1 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.CLOUD,
						s.anchor.x, s.anchor.y + 0.2 + ring * 0.3, s.anchor.z,
						Math.cos(a), 0, Math.sin(a), 0.6 + ring * 0.25);
			}
		}
		// Colonne verticale d'énergie.
		for (int y = 0; y < 60; y += 2) {
			particle(s, ParticleTypes.END_ROD, s.anchor.x, s.anchor.y + y, s.anchor.z, 8, 0.2, 0.6, 0.2, 0.03);
		}
		Vec3 b = s.body();
		// Flash + sonic boom au point de décollage.
		particle(s, ColorParticleOption.create(
				ParticleTypes.FLASH, 0xFFFFFF), b.x, b.y, b.z, 1, 0, 0, 0, 0);
		particle(s, ParticleTypes.SONIC_BOOM, b.x, b.y, b.z, 1, 0, 0, 0, 0);
		sound(s, SoundEvents.FIREWORK_ROCKET_LAUNCH, s.anchor, 3f, 0.5f);
		sound(s, SoundEvents.TOTEM_USE, s.anchor, 1f, 1.6f);
		sound(s, SoundEvents.WARDEN_SONIC_BOOM, s.anchor, 2f, 1f);
		sound(s, SoundEvents.ENDER_DRAGON_GROWL, s.anchor, 2f, 1.2f);
		sound(s, SoundEvents.CONDUIT_ACTIVATE, s.anchor, 2f, 1f);
		soundH(s, SoundEvents.BREEZE_WIND_CHARGE_BURST, s.anchor, 2f, 0.6f);
	}

	/** Aurore géante dans le ciel : 5 voiles de particules ondulantes. */
	private static void aurora(Show s, int t) {
		for (int band = 0; band < 5; band++) {
			// Five bands span 28 blocks either side of the anchor on z, 14 apart. Each covers x
			// from -42 to +39 in 28 points, 30 to 42 blocks up, plus a 2.5-block wave.
			double z0 = s.anchor.z - 28 + band * 14;
			int from = band % 2 == 1 ? 0x4CFF6A : 0x38D6FF;
			int to = band % 3 == 2 ? 0xFF4FD8 : 0x6C5BFF;
			for (int i = 0; i < 28; i++) {
				double x = s.anchor.x - 42 + i * 3.0;
				double phase = i * 0.35 + t * 0.12 + band;
				double y = s.anchor.y + 30 + band * 3 + Math.sin(phase) * 2.5;
				double z = z0 + Math.cos(phase * 0.7) * 3.0;
				particle(s, new DustColorTransitionOptions(
						from, to, 3.5f), x, y, z, 2, 0.4, 1.2, 0.4, 0.0);
			}
		}
	}

	/** Éclair visuel sur un point aléatoire autour de l'ancre. */
	private static void lightning(Show s, RandomSource r) {
		double a = r.nextDouble() * Math.PI * 2;
		// Strikes land 7 to 19 blocks from the anchor.
		double d = 7.0 + r.nextDouble() * 12.0;
		double tx = s.anchor.x + Math.cos(a) * d;
		double tz = s.anchor.z + Math.sin(a) * d;
		double ty = groundY(s, tx, tz);
		// Trait en zigzag du ciel au sol.
		Vec3 cur = new Vec3(tx + r.nextGaussian() * 3, ty + 45, tz + r.nextGaussian() * 3);
		Vec3 end = new Vec3(tx, ty, tz);
		int segs = 14;
		for (int i = 0; i < segs; i++) {
			Vec3 next = (i == segs - 1) ? end
					: cur.lerp(end, 1.0 / (segs - i)).add(r.nextGaussian() * 1.2, 0, r.nextGaussian() * 1.2);
			for (int k = 0; k < 6; k++) {
				Vec3 p = cur.lerp(next, k / 6.0);
				particle(s, new DustParticleOptions(0xDDF4FF, 2.0f),
						p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
			}
			particle(s, ParticleTypes.ELECTRIC_SPARK, next.x, next.y, next.z, 4, 0.3, 0.3, 0.3, 0.2);
			cur = next;
		}
		particle(s, ColorParticleOption.create(
				ParticleTypes.FLASH, 0xBFE8FF), tx, ty + 1.0, tz, 1, 0, 0, 0, 0);
		particle(s, ParticleTypes.ELECTRIC_SPARK, tx, ty + 0.5, tz, 30, 1.2, 0.4, 1.2, 0.4);
		sound(s, SoundEvents.LIGHTNING_BOLT_THUNDER, end, 2f, 0.9f + r.nextFloat() * 0.3f);
		sound(s, SoundEvents.LIGHTNING_BOLT_IMPACT, end, 2f, 1.0f);
		soundH(s, SoundEvents.TRIDENT_THUNDER, end, 1.5f, 1f);
	}

	private static double groundY(Show s, double x, double z) {
		if (s.level.dimensionType().hasCeiling()) return s.anchor.y; // plafond : pas de ciel ouvert
		// MOTION_BLOCKING follows the highest motion-blocking block of the column, so meteors and
		// bolts land on whatever tops it.
		return s.level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
	}

	private static void spawnMeteor(Show s, RandomSource r) {
		double a = r.nextDouble() * Math.PI * 2;
		// Meteors land 6 to 38 blocks away. They start 42 to 57 blocks above their landing point,
		// offset 14 to 20 blocks toward -x and 8 to 14 toward -z.
		double dist = 6.0 + r.nextDouble() * 32.0;
		double tx = s.anchor.x + Math.cos(a) * dist;
		double tz = s.anchor.z + Math.sin(a) * dist;
		Vec3 to = new Vec3(tx, groundY(s, tx, tz), tz);
		// Départ décalé sur un côté, haut dans le ciel, pour une belle traînée.
		Vec3 from = to.add(-20 + r.nextDouble() * 6, 42 + r.nextDouble() * 15, -14 + r.nextDouble() * 6);
		s.meteors.add(new Meteor(from, to));
	}

	/** Avance un météore ; retourne true quand il a touché le sol. */
	private static boolean meteorTick(Show s, Meteor m, RandomSource r) {
		m.age++;
		// A meteor lands after METEOR_FALL = 16 ticks: age 1 gives f = 1/16, and age 16 gives f =
		// 1 and the impact. One spawns each tick from RISE_END, so up to 16 fly at once. The last
		// one, spawned at tick 249, lands at tick 264, before FINALE.
		double f = Math.min(1.0, m.age / (double) METEOR_FALL);
		double prev = Math.max(0.0, (m.age - 1) / (double) METEOR_FALL);

		// Traînée sur tout le trajet du tick : pas de trou entre deux positions.
		for (int i = 0; i < 4; i++) {
			// Four samples between the previous and current fraction fill the 1/16 of the path
			// travelled this tick.
			Vec3 p = m.from.lerp(m.to, prev + (f - prev) * i / 4.0);
			particle(s, ParticleTypes.FLAME, p.x, p.y, p.z, 3, 0.18, 0.18, 0.18, 0.01);
			particle(s, new DustParticleOptions(
					i % 2 == 0 ? 0xFF7A1A : 0xFFD24A, 2.5f), p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0.0);
		}
		// Coeur incandescent avec fumée.
		Vec3 head = m.from.lerp(m.to, f);
		particle(s, ParticleTypes.LARGE_SMOKE, head.x, head.y, head.z, 2, 0.25, 0.25, 0.25, 0.01);
		particle(s, ParticleTypes.LAVA, head.x, head.y, head.z, 1, 0.1, 0.1, 0.1, 0.0);

		// Sifflement de chute.
		if (m.age == 1) {
			sound(s, SoundEvents.BLAZE_SHOOT, m.from, 1.5f, 0.5f + r.nextFloat() * 0.3f);
		}

		if (f < 1.0) return false;

		// Impact : explosion visuelle, éclat, gerbe de lave et anneau de fumée.
		Vec3 p = m.to.add(0, 0.5, 0);
		particle(s, ParticleTypes.EXPLOSION_EMITTER, p.x, p.y, p.z, 1, 0, 0, 0, 0);
		particle(s, ColorParticleOption.create(
				ParticleTypes.FLASH, 0xFFA040), p.x, p.y + 0.5, p.z, 1, 0, 0, 0, 0);
		particle(s, ParticleTypes.LAVA, p.x, p.y, p.z, 14, 0.7, 0.3, 0.7, 0.0);
		for (int i = 0; i < 24; i++) {
			double a = i * Math.PI * 2 / 24;
			particleMoving(s, ParticleTypes.CLOUD, p.x, p.y, p.z, Math.cos(a), 0.02, Math.sin(a), 0.5);
		}
		s.level.playSound(null, p.x, p.y, p.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS,
				2.5f, 0.6f + r.nextFloat() * 0.4f);
		sound(s, SoundEvents.GLASS_BREAK, p, 2f, 0.6f + r.nextFloat() * 0.6f);
		sound(s, SoundEvents.AMETHYST_CLUSTER_BREAK, p, 2f, 0.7f + r.nextFloat() * 0.5f);
		return true;
	}

	// ------------------------------------------------------------------
	// Feux d'artifice
	// ------------------------------------------------------------------

	private static void firework(Show s, RandomSource r) {
		// Bursts are centred within 16 blocks sideways of the anchor and 22 to 34 blocks above it.
		Vec3 c = s.anchor.add(-16 + r.nextDouble() * 32, 22 + r.nextDouble() * 12,
				-16 + r.nextDouble() * 32);
		// The two colours are drawn independently and may be equal.
		int color = COLORS[r.nextInt(COLORS.length)];
		int color2 = COLORS[r.nextInt(COLORS.length)];
		sphere(s, c, 90, 6.0, color, color2, 0.55);

		// Anneau intermédiaire brillant.
		for (int i = 0; i < 40; i++) {
			double a = i * Math.PI * 2 / 40;
			particle(s, new DustParticleOptions(0xFFFFFF, 2.0f),
					c.x + Math.cos(a) * 8, c.y + Math.sin(a) * 2.5, c.z + Math.sin(a) * 8, 1, 0, 0, 0, 0);
		}
		particle(s, ColorParticleOption.create(
				ParticleTypes.FLASH, color), c.x, c.y, c.z, 1, 0, 0, 0, 0);
		particle(s, ParticleTypes.END_ROD, c.x, c.y, c.z, 20, 0.5, 0.5, 0.5, 0.25);

		// Détonation sèche, écho lointain, traînée pétillante.
		sound(s, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, c, 6f, 0.9f + r.nextFloat() * 0.2f);
		sound(s, SoundEvents.FIREWORK_ROCKET_BLAST_FAR, c, 6f, 1.0f);
		sound(s, SoundEvents.FIREWORK_ROCKET_TWINKLE, c, 6f, 1.0f);
	}

	private static void grandFinale(Show s) {
		Vec3 b = s.body();
		// Sphère bicolore autour du joueur.
		sphere(s, b, 200, 4.0, 0xFFF35A, 0xFF4FD8, 1.1);
		particle(s, ParticleTypes.TOTEM_OF_UNDYING, b.x, b.y, b.z, 400, 0.8, 1.2, 0.8, 0.9);
		particle(s, ColorParticleOption.create(
				ParticleTypes.FLASH, 0xFFFFFF), b.x, b.y, b.z, 1, 0, 0, 0, 0);
		// Couronne de huit explosions au sol autour de l'ancre.
		for (int i = 0; i < 8; i++) {
			double a = i * Math.PI * 2 / 8;
			particle(s, ParticleTypes.EXPLOSION_EMITTER, s.anchor.x + Math.cos(a) * 6,
					s.anchor.y + 0.5, s.anchor.z + Math.sin(a) * 6, 1, 0, 0, 0, 0);
		}
		sound(s, SoundEvents.TOTEM_USE, s.anchor, 1.5f, 1.0f);
		sound(s, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, s.anchor, 6f, 0.6f);
		sound(s, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, s.anchor, 1f, 1.0f);
		sound(s, SoundEvents.WITHER_SPAWN, s.anchor, 1f, 1.5f);
		sound(s, SoundEvents.PLAYER_LEVELUP, s.anchor, 2f, 1.0f);
		sound(s, SoundEvents.BELL_BLOCK, s.anchor, 3f, 1.0f);
		sound(s, SoundEvents.BELL_RESONATE, s.anchor, 3f, 1.0f);
		sound(s, SoundEvents.ENDER_EYE_DEATH, s.anchor, 2f, 0.8f);
	}

	/** Émet une sphère d'étincelles (répartition de Fibonacci, vraie boule). */
	private static void sphere(Show s, Vec3 c, int n, double radius, int color, int color2, double speed) {
		for (int i = 0; i < n; i++) {
			// y runs from 1 - 1/n to -1 + 1/n in equal steps, and rad keeps each point on the unit
			// sphere. Turning by the golden angle spreads the points evenly without crowding at
			// the poles.
			double y = 1 - 2 * (i + 0.5) / n;
			double rad = Math.sqrt(1 - y * y);
			double a = i * 2.399963; // angle d'or
			double dx = Math.cos(a) * rad;
			double dz = Math.sin(a) * rad;
			particleMoving(s, ParticleTypes.FIREWORK, c.x, c.y, c.z, dx, y, dz, speed);
			particle(s, new DustParticleOptions(
					i % 2 == 0 ? color : color2, 3.0f), c.x + dx * radius, c.y + y * radius,
					c.z + dz * radius, 1, 0.2, 0.2, 0.2, 0.0);
		}
	}

	// ------------------------------------------------------------------
	// Émission
	// ------------------------------------------------------------------

	/** Animation de totem (événement d'entité 35) et gerbe de particules de totem sur le joueur. */
	private static void totem(Show s) {
		s.level.broadcastEntityEvent(s.player, (byte) 35);
		Vec3 b = s.body();
		particle(s, ParticleTypes.TOTEM_OF_UNDYING, b.x, b.y, b.z, 80, 1.5, 1.5, 1.5, 0.6);
	}

	/**
	 * Mélodie : une note tous les 4 ticks sur la gamme pentatonique, en
	 * montée puis descente ; flûte et accent de balise tous les 16 ticks.
	 */
	private static void melody(Show s, int t) {
		if (t % 4 != 0) return;
		int step = (t - RISE_END) / 4;
		// The index bounces over the scale without repeating its ends. With 11 notes the cycle is
		// 20: steps 0 to 10 climb, and steps 11 to 19 read cycle - i, that is, indices 9 back down
		// to 1.
		int cycle = SCALE.length * 2 - 2;
		int i = step % cycle;
		int note = SCALE[i < SCALE.length ? i : cycle - i];
		// Semitone 12 plays at pitch 1.0, so the scale spans 0.5 (semitone 0) to 2.0 (semitone
		// 24).
		float pitch = (float) Math.pow(2, (note - 12) / 12.0);
		soundH(s, SoundEvents.NOTE_BLOCK_BELL, s.anchor, 2.5f, pitch);
		soundH(s, SoundEvents.NOTE_BLOCK_CHIME, s.anchor, 1.5f, pitch);
		if (t % 16 == 0) {
			// The flute pitch cycles through 0.5, 0.62 and 0.74, advancing once every 16 ticks.
			soundH(s, SoundEvents.NOTE_BLOCK_FLUTE, s.anchor, 2f, 0.5f + ((step / 4) % 3) * 0.12f);
			sound(s, SoundEvents.BEACON_POWER_SELECT, s.anchor, 1f, 1.5f);
		}
	}

	/** Particules envoyées en forçant la distance d'affichage. */
	private static void particle(Show s, ParticleOptions p, double x, double y, double z,
			int count, double dx, double dy, double dz, double speed) {
		s.level.sendParticles(p, true, false, x, y, z, count, dx, dy, dz, speed);
	}

	/** Particule avec vecteur de vitesse (count 0 : l'offset sert de direction). */
	private static void particleMoving(Show s, ParticleOptions p, double x, double y, double z,
			double dx, double dy, double dz, double speed) {
		s.level.sendParticles(p, true, false, x, y, z, 0, dx, dy, dz, speed);
	}

	private static void sound(Show s, SoundEvent sound, Vec3 at, float volume, float pitch) {
		s.level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
	}

	private static void soundH(Show s, Holder<SoundEvent> sound,
			Vec3 at, float volume, float pitch) {
		s.level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
	}

	// ------------------------------------------------------------------
	// État et réseau
	// ------------------------------------------------------------------

	private static final class Show {
		final ServerLevel level;
		final Vec3 anchor; // pied du joueur au lancement (sol)
		final List<Meteor> meteors = new ArrayList<>();
		ServerPlayer player;
		final boolean mayfly;
		final boolean flying;
		final float flyingSpeed;
		int age;

		Show(ServerPlayer player) {
			this.player = player;
			this.level = player.level();
			this.anchor = player.position();
			Abilities a = player.getAbilities();
			this.mayfly = a.mayfly;
			this.flying = a.flying;
			this.flyingSpeed = a.getFlyingSpeed();
		}

		/** Hauteur courante au-dessus de l'ancre : montée douce, flottement, redescente. */
		double lift() {
			// Heights join at the phase limits: smooth(1) gives LIFT at RISE_END, and the descent
			// starts from LIFT at FINALE. Example: age 30 gives 3.0 × smooth(0.5) = 1.5 blocks.
			// The floating phase adds at most ±0.15.
			if (age < RISE_END) return LIFT * smooth(age / (double) RISE_END);
			if (age < FINALE) return LIFT + Math.sin(age * 0.08) * 0.15;
			return LIFT * (1.0 - smooth((age - FINALE) / (double) (DURATION - FINALE)));
		}

		/** Centre du corps du joueur (pour les effets d'ambiance). */
		Vec3 body() {
			// The +1.0 puts effects at mid-body rather than at the feet.
			return anchor.add(0, lift() + 1.0, 0);
		}
	}

	private static final class Meteor {
		final Vec3 from;
		final Vec3 to;
		int age;

		Meteor(Vec3 from, Vec3 to) {
			this.from = from;
			this.to = to;
		}
	}

	/** Payload client->serveur demandant le lancement du spectacle (sans donnée). */
	public record Start() implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Start> TYPE = new CustomPacketPayload.Type<>(
				Identifier.fromNamespaceAndPath("elvelio", "spectacle"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Start> CODEC =
				StreamCodec.unit(new Start());

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}
}
