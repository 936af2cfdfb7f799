// Stand-in for NeoForge's RegisterPresetEditorsEvent (no registry serves NeoForge): collects the Customize editor of each world preset.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.screens.worldselection.PresetEditor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.neoforged.bus.api.Event;

public class RegisterPresetEditorsEvent extends Event {
    /** Registers into the client's table, which Create World reads. */
    public void register(ResourceKey<WorldPreset> key, PresetEditor editor) {
        PresetEditor.EDITORS.put(key, editor);
    }

    public Map<ResourceKey<WorldPreset>, PresetEditor> getEditors() {
        return PresetEditor.EDITORS;
    }
}
