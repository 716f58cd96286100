// Plain stand-in for the game (net.minecraft.world.entity.EntityType), not the real thing.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A kind of entity: its factory, size and name. */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<PrimedTnt> TNT = register("tnt",
            Builder.<PrimedTnt>of(PrimedTnt::new, MobCategory.MISC).fireImmune().sized(0.98F, 0.98F));
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display",
            Builder.<Display.TextDisplay>of(Display.TextDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<Villager> VILLAGER = register("villager",
            Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    /** Players are made by the server, never by the factory. */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final String descriptionId;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, String descriptionId) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.descriptionId = descriptionId;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    /** A new entity of this type in the level, or null when the type cannot be made that way. */
    public T create(Level level, EntitySpawnReason reason) {
        // Unlike the game, there is no check of the level's enabled features here; null comes only
        // from a factory that returns it, such as the player one.
        return factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped in this stub, unlike the game, where the built type keeps it.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        /** Not kept: nothing burns here. */
        public Builder<T> fireImmune() {
            return this;
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = new EntityDimensions(width, height);
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            Identifier id = key.identifier();
            return new EntityType<>(factory, dimensions,
                    "entity." + id.getNamespace() + "." + id.getPath());
        }
    }
}
