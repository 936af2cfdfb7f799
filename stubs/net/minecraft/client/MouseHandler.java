// Stand-in for Minecraft's MouseHandler (no registry serves Minecraft): delivers a mouse press to the open screen.
package net.minecraft.client;

import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A press of {@code button} (0 = left) at GUI-scaled coordinates: ScreenEvent.MouseButtonPressed.Pre
     * first; if nobody cancels it the screen handles the click. Returns whether the press was handled.
     */
    public boolean press(double mouseX, double mouseY, int button) {
        final var screen = minecraft.screen;
        if (screen == null) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, mouseX, mouseY, button)).isCanceled()) {
            return true;
        }
        return screen.mouseClicked(mouseX, mouseY, button);
    }
}
