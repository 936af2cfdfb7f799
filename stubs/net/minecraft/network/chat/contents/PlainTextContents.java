// Stand-in for Minecraft's PlainTextContents (no registry serves Minecraft): literal text.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/**
 * As in vanilla, empty text always yields the one shared EMPTY instance.
 */
public interface PlainTextContents extends ComponentContents {
    LiteralContents EMPTY = new LiteralContents("");

    static PlainTextContents create(String text) {
        return text.isEmpty() ? EMPTY : new LiteralContents(text);
    }

    record LiteralContents(String text) implements PlainTextContents {
        @Override
        public String toString() {
            return "literal{" + text + "}";
        }
    }
}
