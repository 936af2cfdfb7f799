// Stand-in for Minecraft's GuiGraphics (no registry serves Minecraft): draws nothing, but records every text drawn so a screen can be read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** One piece of text as drawn: its left edge, top and colour. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    private final List<DrawnText> drawn = new ArrayList<>();

    /** Everything drawn so far, in drawing order. */
    public List<DrawnText> drawn() {
        return List.copyOf(drawn);
    }

    /** The texts drawn so far, in drawing order. */
    public List<String> texts() {
        final List<String> out = new ArrayList<>();
        for (final DrawnText text : drawn) {
            out.add(text.text());
        }
        return out;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add(new DrawnText(text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, Font.plain(text), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }
}
