// Stand-in for Minecraft's WorldCreationContext (no registry serves Minecraft): the registries and the dimensions chosen for a world being created.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.BiFunction;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;

public record WorldCreationContext(RegistryAccess.Frozen worldgenLoadContext, WorldDimensions selectedDimensions) {
    /** The same registries with the dimensions the updater makes from the current ones. */
    public WorldCreationContext withDimensions(DimensionsUpdater updater) {
        return new WorldCreationContext(worldgenLoadContext, updater.apply(worldgenLoadContext, selectedDimensions));
    }

    public interface DimensionsUpdater extends BiFunction<RegistryAccess.Frozen, WorldDimensions, WorldDimensions> {
    }
}
