// Plain stand-in for the game (net.minecraft.world.entity.Display), not the real thing.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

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
    }
}
