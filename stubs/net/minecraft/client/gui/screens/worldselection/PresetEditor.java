// Stand-in for Minecraft's PresetEditor (no registry serves Minecraft): builds the screen that Customize opens for a world preset.
package net.minecraft.client.gui.screens.worldselection;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

@FunctionalInterface
public interface PresetEditor {
    /** The registered editors by preset; RegisterPresetEditorsEvent fills it. */
    Map<ResourceKey<WorldPreset>, PresetEditor> EDITORS = new HashMap<>();

    Screen createEditScreen(CreateWorldScreen parent, WorldCreationContext context);
}
