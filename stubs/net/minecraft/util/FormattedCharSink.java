// Stand-in for Minecraft's FormattedCharSink (no registry serves Minecraft): receives the code points of formatted text one by one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Returns false to stop the walk. */
    boolean accept(int position, Style style, int codePoint);
}
