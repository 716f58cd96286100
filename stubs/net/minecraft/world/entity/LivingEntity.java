// Plain stand-in for the game (net.minecraft.world.entity.LivingEntity), not the real thing.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwingAnimationType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An entity with health, effects and equipment. */
public abstract class LivingEntity extends Entity {
    protected final EntityEquipment equipment = new EntityEquipment();
    private final CombatTracker combatTracker = new CombatTracker(this);
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float health = getMaxHealth();
    private boolean dead;
    private boolean fallFlying;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    /**
     * A fixed 20 in this stub, unlike the game, where the maximum comes from the entity's
     * max-health attribute.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    /**
     * Takes damage: the Fabric ALLOW_DAMAGE / AFTER_DAMAGE events run around it, and a hit that
     * empties the health dies unless ALLOW_DEATH cancels (then one health point is left).
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // No armour, effects or hurt cooldown reduce the amount here, unlike the game, so the full
        // amount comes off the health.
        if (!isAlive() || amount <= 0) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        setHealth(health - amount);
        combatTracker.recordDamage(source, amount);
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, amount, false);
        if (isDeadOrDying()) {
            if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                die(source);
            } else {
                setHealth(1.0F);
            }
        }
        return true;
    }

    /** Death: fires AFTER_DEATH once. */
    public void die(DamageSource source) {
        // Only the flag and the event here; the game also drops loot and more on death.
        if (dead) return;
        dead = true;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.set(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** The slot an item goes to when worn: its equippable slot, else the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null ? equippable.slot() : EquipmentSlot.MAINHAND;
    }

    public HumanoidArm getMainArm() {
        // Always right here, unlike the game, where it depends on the entity.
        return HumanoidArm.RIGHT;
    }

    /**
     * An empty body in this stub; the game starts the arm swing.
     */
    public void swing(InteractionHand hand, SwingAnimationType animation, boolean updateSelf) {
    }

    public boolean isUsingItem() {
        // A fixed false in this stub; the game reports whether an item is being used.
        return false;
    }

    /** What it wears and holds, under "equipment". */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (!equipment.isEmpty()) output.store("equipment", EntityEquipment.CODEC, equipment);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("equipment", EntityEquipment.CODEC).ifPresent(saved -> {
            for (EquipmentSlot slot : EquipmentSlot.values()) equipment.set(slot, saved.get(slot));
        });
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void startFallFlying() {
        fallFlying = true;
    }

    public void stopFallFlying() {
        fallFlying = false;
    }
}
