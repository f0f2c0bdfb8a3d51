// Stand-in for Minecraft: Component, a chat text, written for this mod's calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** This text and its siblings as plain text (translations resolved through MutableComponent.LANGUAGE). */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
