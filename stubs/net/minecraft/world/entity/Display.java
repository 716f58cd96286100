// Plain stand-in for the game (net.minecraft.world.entity.Display), not the real thing.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An entity that only shows something. */
public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** How it turns to face the viewer: not kept, nothing here draws it. */
    public void setBillboardConstraints(BillboardConstraints billboardConstraints) {
    }

    public enum BillboardConstraints {
        CENTER
    }

    /** A floating text. */
    public static class TextDisplay extends Display {
        private Component text = Component.empty();

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public Component getText() {
            return text;
        }

        public void setText(Component text) {
            this.text = text;
        }

        @Override
        protected void addAdditionalSaveData(ValueOutput output) {
            output.store("text", ComponentSerialization.CODEC, text);
        }

        @Override
        protected void readAdditionalSaveData(ValueInput input) {
            input.read("text", ComponentSerialization.CODEC).ifPresent(this::setText);
        }
    }
}
