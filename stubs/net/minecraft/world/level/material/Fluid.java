// Stand-in for Minecraft's Fluid (no registry serves Minecraft): a fluid type; the base type is the empty fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
    private final FluidState defaultState;
    private Holder.Reference<Fluid> holder;

    public Fluid() {
        this.defaultState = new FluidState(this, 0, false);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean is(TagKey<Fluid> tag) {
        return builtInRegistryHolder().is(tag);
    }

    public boolean isSource(FluidState state) {
        return false;
    }

    public BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }

    public Holder.Reference<Fluid> builtInRegistryHolder() {
        // Looked up lazily here, throwing for an unregistered fluid; Minecraft's Fluid creates its
        // holder when constructed.
        if (holder == null) {
            holder = BuiltInRegistries.FLUID.getResourceKey(this).flatMap(BuiltInRegistries.FLUID::getHolder)
                    .orElseThrow(() -> new IllegalStateException("Fluid is not registered: " + this));
        }
        return holder;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
        return "Fluid{" + (id == null ? "unregistered" : id) + "}";
    }
}
