// Stand-in for Minecraft's BlockTags (no registry serves Minecraft): the vanilla block tags the code reads, with their members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> DIRT = create("dirt", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium",
            "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots");
    public static final TagKey<Block> SAND = create("sand", "sand", "red_sand", "suspicious_sand");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld", "stone", "granite",
            "diorite", "andesite", "tuff", "deepslate");
    public static final TagKey<Block> STONE_ORE_REPLACEABLES = create("stone_ore_replaceables", "stone", "granite",
            "diorite", "andesite");
    public static final TagKey<Block> DEEPSLATE_ORE_REPLACEABLES = create("deepslate_ore_replaceables", "deepslate", "tuff");
    public static final TagKey<Block> COAL_ORES = create("coal_ores", "coal_ore", "deepslate_coal_ore");
    public static final TagKey<Block> IRON_ORES = create("iron_ores", "iron_ore", "deepslate_iron_ore");
    public static final TagKey<Block> COPPER_ORES = create("copper_ores", "copper_ore", "deepslate_copper_ore");
    public static final TagKey<Block> NYLIUM = create("nylium", "crimson_nylium", "warped_nylium");
    public static final TagKey<Block> MUSHROOM_GROW_BLOCK = create("mushroom_grow_block", "mycelium", "podzol",
            "crimson_nylium", "warped_nylium");
    public static final TagKey<Block> INFINIBURN_OVERWORLD = create("infiniburn_overworld", "netherrack", "magma_block");
    public static final TagKey<Block> INFINIBURN_NETHER = create("infiniburn_nether", "#infiniburn_overworld");

    private BlockTags() {
    }

    /**
     * These tags hold fixed member lists set when the class loads, unlike Minecraft, where a tag
     * key names no members and the members come from data-pack tag files.
     */
    private static TagKey<Block> create(String name, String... members) {
        return TagTable.define(TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)), members);
    }
}
