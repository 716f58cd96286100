// Plain stand-in for the game (net.minecraft.world.item.equipment.Equippable), not the real thing.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;

/** How a stack is worn: its slot, its look, and whether it wears down and equips on use. */
public record Equippable(EquipmentSlot slot, Optional<ResourceKey<EquipmentAsset>> assetId,
                         boolean damageOnHurt, boolean equipOnInteract) {

    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static class Builder {
        private final EquipmentSlot slot;
        private Optional<ResourceKey<EquipmentAsset>> assetId = Optional.empty();
        private boolean damageOnHurt = true;
        private boolean equipOnInteract;

        Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setAsset(ResourceKey<EquipmentAsset> assetId) {
            this.assetId = Optional.of(assetId);
            return this;
        }

        public Builder setDamageOnHurt(boolean damageOnHurt) {
            this.damageOnHurt = damageOnHurt;
            return this;
        }

        public Builder setEquipOnInteract(boolean equipOnInteract) {
            this.equipOnInteract = equipOnInteract;
            return this;
        }

        public Equippable build() {
            return new Equippable(slot, assetId, damageOnHurt, equipOnInteract);
        }
    }
}
