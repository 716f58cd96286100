package com.elvelio.grave;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/** Données d'une tombe en attente de récupération. */
public final class GraveData {
  public UUID owner;
  public int xp;
  public List<ItemStack> items;
  /** Slot d'inventaire d'origine de chaque item (même index que items) */
  public List<Integer> slots;
  public UUID hologram;
  /** Tick de game time d'expiration ; -1 = compte à rebours pas encore démarré */
  public long expireAt = -1;
  /** Nom du défunt, persistant */
  public String name;

  public GraveData(UUID owner, int xp, List<ItemStack> items) {
    this.owner = owner;
    this.xp = xp;
    this.items = items;
  }
}
