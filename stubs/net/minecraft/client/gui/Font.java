// Stand-in for Minecraft's Font (no registry serves Minecraft): measures and wraps text with a plain per-character width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Every character is this many pixels wide, spacing included. */
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** Wraps at spaces so each line is at most {@code maxWidth} wide; a word too long for a line is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        final List<FormattedCharSequence> lines = new ArrayList<>();
        for (final String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                final String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(FormattedCharSequence.forward(line, Style.EMPTY));
                }
                while (width(word) > maxWidth) {
                    final int fits = Math.max(1, maxWidth / CHAR_WIDTH);
                    final int end = word.offsetByCodePoints(0, fits);
                    lines.add(FormattedCharSequence.forward(word.substring(0, end), Style.EMPTY));
                    word = word.substring(end);
                }
                line = word;
            }
            lines.add(FormattedCharSequence.forward(line, Style.EMPTY));
        }
        return lines;
    }

    /** The characters of a sequence as a string. */
    static String plain(FormattedCharSequence text) {
        final StringBuilder out = new StringBuilder();
        text.accept((position, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
