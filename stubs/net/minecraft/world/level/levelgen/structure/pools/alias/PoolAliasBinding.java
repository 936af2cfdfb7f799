// Stand-in for Minecraft's PoolAliasBinding (no registry serves Minecraft): a jigsaw pool alias, kept by its type only.
package net.minecraft.world.level.levelgen.structure.pools.alias;

import com.mojang.serialization.Codec;

public record PoolAliasBinding(String type) {
    public static final Codec<PoolAliasBinding> CODEC = Codec.STRING.fieldOf("type").xmap(PoolAliasBinding::new, PoolAliasBinding::type).codec();
}
