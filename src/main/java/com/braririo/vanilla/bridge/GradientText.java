package com.braririo.vanilla.bridge;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

/** Testo del branding: viola, in grassetto. */
public final class GradientText {

    private static final TextColor PURPLE = TextColor.color(0x9B32DC);

    private GradientText() {
    }

    /** Il testo indicato in un unico colore viola, in grassetto. */
    public static Component build(String text) {
        // Every character gets the same colour. Bold is set on the root, so appended children
        // inherit it unless they override it.
        return Component.text(text, PURPLE).decorate(TextDecoration.BOLD);
    }
}
