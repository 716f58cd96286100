// Plain stand-in for the game (net.minecraft.world.item.component.InstrumentComponent), not the real thing.
package net.minecraft.world.item.component;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Instrument;

public record InstrumentComponent(Holder<Instrument> instrument) {
}
