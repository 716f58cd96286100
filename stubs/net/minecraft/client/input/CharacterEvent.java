// Plain stand-in for the game (net.minecraft.client.input.CharacterEvent), not the real thing.
package net.minecraft.client.input;

/** A typed character. */
public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(char c) {
        this(c, 0);
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
