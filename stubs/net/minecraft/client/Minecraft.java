// Stand-in for Minecraft's client (no registry serves Minecraft): the one client, holding the open screen and sizing it.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** The window the GUI is laid out in; nothing is shown on a display. */
    public static final int WINDOW_WIDTH = 854;
    public static final int WINDOW_HEIGHT = 480;

    private static Minecraft instance;

    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    /** The open screen, null when none is open. */
    public Screen screen;
    /** The level being played, null on the menus. */
    public ClientLevel level;
    private final int guiScale;

    private Minecraft() {
        // Automatic GUI scale: the largest that still leaves at least 320x240 scaled pixels.
        int scale = 1;
        while (WINDOW_WIDTH / (scale + 1) >= 320 && WINDOW_HEIGHT / (scale + 1) >= 240) {
            scale++;
        }
        this.guiScale = scale;
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public int getGuiScaledWidth() {
        return WINDOW_WIDTH / guiScale;
    }

    public int getGuiScaledHeight() {
        return WINDOW_HEIGHT / guiScale;
    }

    /**
     * Opens a screen (null closes it; on the menus that means the title screen). Listeners of
     * ScreenEvent.Opening may cancel the change or replace the screen.
     */
    public void setScreen(Screen guiScreen) {
        if (guiScreen == null && this.level == null) {
            guiScreen = new TitleScreen();
        }
        if (guiScreen != null) {
            final ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(this.screen, guiScreen));
            if (event.isCanceled()) {
                return;
            }
            guiScreen = event.getNewScreen();
        }
        this.screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.init(this, getGuiScaledWidth(), getGuiScaledHeight());
        }
    }

    /** One frame of the open screen: ScreenEvent.Render.Pre, then the screen draws unless cancelled. */
    public void renderScreen(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        final Screen current = this.screen;
        if (current == null) {
            return;
        }
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(current, graphics, mouseX, mouseY, partialTick)).isCanceled()) {
            current.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
