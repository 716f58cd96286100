// Plain stand-in for the game (net.minecraft.client.resources.language.LanguageManager), not the real thing.
package net.minecraft.client.resources.language;

/** The selected language code, such as fr_fr. */
public class LanguageManager {
    private final String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    public String getSelected() {
        return selected;
    }
}
