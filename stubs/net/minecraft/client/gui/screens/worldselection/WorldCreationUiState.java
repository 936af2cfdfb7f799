// Stand-in for Minecraft's WorldCreationUiState (no registry serves Minecraft): the Create World choices (world type, settings), telling listeners of changes.
package net.minecraft.client.gui.screens.worldselection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public class WorldCreationUiState {
    private static final ResourceKey<WorldPreset> DEBUG = ResourceKey.create(Registries.WORLD_PRESET,
            ResourceLocation.withDefaultNamespace("debug_all_block_states"));

    private final List<Consumer<WorldCreationUiState>> listeners = new ArrayList<>();
    private WorldCreationContext settings;
    private WorldTypeEntry worldType;

    /** The world type is the preset registered under {@code preselected} in the context's registries (none if null or missing). */
    public WorldCreationUiState(WorldCreationContext settings, ResourceKey<WorldPreset> preselected) {
        this.settings = settings;
        final Holder<WorldPreset> preset = preselected == null ? null
                : settings.worldgenLoadContext().lookupOrThrow(Registries.WORLD_PRESET).get(preselected).orElse(null);
        this.worldType = new WorldTypeEntry(preset);
    }

    public void addListener(Consumer<WorldCreationUiState> listener) {
        listeners.add(listener);
    }

    private void onChanged() {
        for (final Consumer<WorldCreationUiState> listener : listeners) {
            listener.accept(this);
        }
    }

    public WorldTypeEntry getWorldType() {
        return worldType;
    }

    public boolean isDebug() {
        return worldType.preset() != null && worldType.preset().is(DEBUG);
    }

    /** The editor registered for the selected preset, or null when it has none. */
    public PresetEditor getPresetEditor() {
        final Holder<WorldPreset> preset = worldType.preset();
        return preset == null ? null : preset.unwrapKey().map(PresetEditor.EDITORS::get).orElse(null);
    }

    public WorldCreationContext getSettings() {
        return settings;
    }

    public void updateDimensions(WorldCreationContext.DimensionsUpdater updater) {
        this.settings = settings.withDimensions(updater);
        onChanged();
    }

    public record WorldTypeEntry(Holder<WorldPreset> preset) {
    }
}
