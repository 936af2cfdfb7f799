// Stand-in for Minecraft's StructureTemplatePool (no registry serves Minecraft): a jigsaw pool kept by name only.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public record StructureTemplatePool(ResourceLocation name) {
    public static final Codec<Holder<StructureTemplatePool>> CODEC = ResourceLocation.CODEC.xmap(
            id -> Holder.direct(new StructureTemplatePool(id)), holder -> holder.value().name());
}
