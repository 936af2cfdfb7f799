// Stand-in for NeoForge's RegisterDimensionSpecialEffectsEvent (no registry serves NeoForge): collects dimension render effects by id.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterDimensionSpecialEffectsEvent extends Event {
    /** Into the client's table, which the renderer reads. */
    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effects) {
        DimensionSpecialEffects.EFFECTS.put(dimensionType, effects);
    }

    public Map<ResourceLocation, DimensionSpecialEffects> getEffects() {
        return DimensionSpecialEffects.EFFECTS;
    }
}
