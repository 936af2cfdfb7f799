/*
 * Client-only entry point that links the sky_islands world preset to AetherialSettingsScreen. The
 * constructor registers a config-screen factory, the client config spec, a preset editor for
 * sky_islands, a fog hook and three game-bus screen listeners. The render and click listeners form
 * a fallback for when the create-world screen shows sky_islands with no preset editor. Render
 * forces the Customize button active, and a left click over it opens the settings screen directly
 * and cancels the click. The opening listener clears pending world settings when the player goes
 * back to the title or world-select screen.
 */
package com.galnetec.aetherialrealms;

import com.galnetec.aetherialrealms.client.AetherialRealmsClientConfig;
import com.galnetec.aetherialrealms.client.AetherialSettingsScreen;
import com.galnetec.aetherialrealms.client.NetherFogEffects;
import com.galnetec.aetherialrealms.worldgen.AetherialWorldSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterPresetEditorsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = AetherialRealms.MOD_ID, dist = Dist.CLIENT)
public final class AetherialRealmsClient {
    /**
     * Compared against the create-world screen's selected preset holder, and used as the key under
     * which the editor is registered.
     */
    private static final ResourceKey<WorldPreset> SKY_ISLANDS_PRESET =
            ResourceKey.create(Registries.WORLD_PRESET,
                    ResourceLocation.fromNamespaceAndPath(AetherialRealms.MOD_ID, "sky_islands"));

    public AetherialRealmsClient(final IEventBus modBus, final ModContainer container) {
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (mod, parent) -> new AetherialSettingsScreen(parent));
        container.registerConfig(ModConfig.Type.CLIENT, AetherialRealmsClientConfig.SPEC);
        modBus.addListener(this::registerPresetEditors);
        modBus.addListener(NetherFogEffects::register);
        NeoForge.EVENT_BUS.addListener(AetherialRealmsClient::onScreenOpening);
        NeoForge.EVENT_BUS.addListener(AetherialRealmsClient::onCreateWorldRender);
        NeoForge.EVENT_BUS.addListener(AetherialRealmsClient::onCreateWorldClick);
    }

    /**
     * True only for the sky_islands preset with debug off and no editor attached. The null check
     * covers world types that carry no preset holder.
     */
    private static boolean skyIslandsWithoutEditor(final CreateWorldScreen screen) {
        final WorldCreationUiState state = screen.getUiState();
        final Holder<WorldPreset> preset = state.getWorldType().preset();
        return preset != null
                && preset.is(SKY_ISLANDS_PRESET)
                && !state.isDebug()
                && state.getPresetEditor() == null;
    }

    /**
     * The button is found among the screen's children by its translation key, since no other
     * handle to it is used here. Hidden buttons are skipped, and null comes back when no visible
     * match exists.
     */
    private static Button customizeButton(final CreateWorldScreen screen) {
        for (final GuiEventListener child : screen.children()) {
            if (child instanceof final Button button
                    && button.visible
                    && button.getMessage().getContents() instanceof final TranslatableContents contents
                    && "selectWorld.customizeType".equals(contents.getKey())) {
                return button;
            }
        }
        return null;
    }

    /**
     * Runs before every frame, so the button is re-enabled even if the screen changes its state
     * between frames. Once an editor is registered, skyIslandsWithoutEditor returns false and this
     * does nothing.
     */
    private static void onCreateWorldRender(final ScreenEvent.Render.Pre event) {
        if (!(event.getScreen() instanceof final CreateWorldScreen screen)
                || !skyIslandsWithoutEditor(screen)) {
            return;
        }
        final Button button = customizeButton(screen);
        if (button != null) {
            button.active = true;
        }
    }

    /**
     * Button 0 is the primary (left) mouse button; any other button, screen or preset leaves the
     * click to normal handling.
     */
    private static void onCreateWorldClick(final ScreenEvent.MouseButtonPressed.Pre event) {
        if (event.getButton() != 0 || !(event.getScreen() instanceof final CreateWorldScreen screen)
                || !skyIslandsWithoutEditor(screen)) {
            return;
        }
        final Button button = customizeButton(screen);
        if (button != null && button.isMouseOver(event.getMouseX(), event.getMouseY())) {
            AetherialRealms.LOGGER.warn("Aetherial Realms preset editor was not registered; opening it directly");
            // Passes the create-world screen as both parents and its current settings as context,
            // matching how the registered editor factory below passes its parent twice.
            Minecraft.getInstance().setScreen(new AetherialSettingsScreen(
                    screen, screen, screen.getUiState().getSettings()));
            // Cancelling stops the create-world screen from also handling the same click after the
            // new screen is set.
            event.setCanceled(true);
        }
    }

    /**
     * Reaching the title or world-select screen means any world being set up was abandoned, so
     * pending settings are reset to null before the next creation.
     */
    private static void onScreenOpening(final ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof TitleScreen || event.getNewScreen() instanceof SelectWorldScreen) {
            AetherialWorldSettings.setPending(null);
        }
    }

    private void registerPresetEditors(final RegisterPresetEditorsEvent event) {
        event.register(SKY_ISLANDS_PRESET,
                (parent, context) -> new AetherialSettingsScreen(parent, parent, context));
    }
}
