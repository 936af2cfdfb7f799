// Stand-in for Minecraft's CreateWorldScreen (no registry serves Minecraft): Create World with its Customize button, which opens the selected preset's editor.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

/**
 * Builds only the Customize and Cancel buttons, and a listener on the world-creation state keeps
 * Customize's active flag up to date. Unlike Minecraft's Create World screen, it has no tabs, no
 * name field and no Create button.
 */
public class CreateWorldScreen extends Screen {
    private final Screen lastScreen;
    private final WorldCreationUiState uiState;
    private Button customizeTypeButton;

    public CreateWorldScreen(Screen lastScreen, WorldCreationContext settings, ResourceKey<WorldPreset> preset) {
        super(Component.translatable("selectWorld.create"));
        this.lastScreen = lastScreen;
        this.uiState = new WorldCreationUiState(settings, preset);
        this.uiState.addListener(state -> updateCustomizeButton());
    }

    public WorldCreationUiState getUiState() {
        return uiState;
    }

    @Override
    protected void init() {
        customizeTypeButton = addRenderableWidget(Button.builder(Component.translatable("selectWorld.customizeType"),
                b -> openPresetEditor()).bounds(width / 2 + 5, 100, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(width / 2 + 5, height - 28, 150, 20).build());
        updateCustomizeButton();
    }

    /** Customize is usable only for a non-debug world type that has an editor. */
    private void updateCustomizeButton() {
        if (customizeTypeButton != null) {
            customizeTypeButton.active = !uiState.isDebug() && uiState.getPresetEditor() != null;
        }
    }

    private void openPresetEditor() {
        final PresetEditor editor = uiState.getPresetEditor();
        if (editor != null) {
            minecraft.setScreen(editor.createEditScreen(this, uiState.getSettings()));
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
    }
}
