// Stand-in for Minecraft's BiomeTags (no registry serves Minecraft): the vanilla biome tags the code and the data name, with their members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_DEEP_OCEAN = create("is_deep_ocean", "deep_frozen_ocean", "deep_cold_ocean",
            "deep_ocean", "deep_lukewarm_ocean");
    public static final TagKey<Biome> IS_OCEAN = create("is_ocean", "#is_deep_ocean", "frozen_ocean", "ocean",
            "cold_ocean", "lukewarm_ocean", "warm_ocean");
    public static final TagKey<Biome> IS_BEACH = create("is_beach", "beach", "snowy_beach");
    public static final TagKey<Biome> IS_RIVER = create("is_river", "river", "frozen_river");
    public static final TagKey<Biome> IS_OVERWORLD = create("is_overworld", "mushroom_fields", "deep_frozen_ocean",
            "frozen_ocean", "deep_cold_ocean", "cold_ocean", "deep_ocean", "ocean", "deep_lukewarm_ocean",
            "lukewarm_ocean", "warm_ocean", "stony_shore", "swamp", "mangrove_swamp", "snowy_slopes", "snowy_plains",
            "snowy_beach", "windswept_gravelly_hills", "grove", "windswept_hills", "snowy_taiga", "windswept_forest",
            "taiga", "plains", "meadow", "beach", "forest", "old_growth_spruce_taiga", "flower_forest",
            "birch_forest", "dark_forest", "savanna_plateau", "savanna", "jungle", "badlands", "desert",
            "wooded_badlands", "jagged_peaks", "stony_peaks", "frozen_river", "river", "ice_spikes",
            "old_growth_pine_taiga", "sunflower_plains", "old_growth_birch_forest", "sparse_jungle",
            "bamboo_jungle", "eroded_badlands", "windswept_savanna", "cherry_grove", "frozen_peaks",
            "dripstone_caves", "lush_caves", "deep_dark");
    public static final TagKey<Biome> IS_NETHER = create("is_nether", "nether_wastes", "soul_sand_valley",
            "crimson_forest", "warped_forest", "basalt_deltas");

    // Structure biome tags named by the structure data.
    public static final TagKey<Biome> HAS_VILLAGE_PLAINS = create("has_structure/village_plains", "plains", "meadow");
    public static final TagKey<Biome> HAS_VILLAGE_DESERT = create("has_structure/village_desert", "desert");
    public static final TagKey<Biome> HAS_VILLAGE_SAVANNA = create("has_structure/village_savanna", "savanna");
    public static final TagKey<Biome> HAS_VILLAGE_SNOWY = create("has_structure/village_snowy", "snowy_plains");
    public static final TagKey<Biome> HAS_VILLAGE_TAIGA = create("has_structure/village_taiga", "taiga");
    public static final TagKey<Biome> HAS_SHIPWRECK = create("has_structure/shipwreck", "#is_ocean");
    public static final TagKey<Biome> HAS_SHIPWRECK_BEACHED = create("has_structure/shipwreck_beached", "#is_beach");
    public static final TagKey<Biome> HAS_TRIAL_CHAMBERS = create("has_structure/trial_chambers", "#is_overworld");
    public static final TagKey<Biome> HAS_NETHER_FORTRESS = create("has_structure/nether_fortress", "#is_nether");
    public static final TagKey<Biome> HAS_BASTION_REMNANT = create("has_structure/bastion_remnant", "crimson_forest",
            "nether_wastes", "soul_sand_valley", "warped_forest");

    private BiomeTags() {
    }

    /**
     * Minecraft's BiomeTags only names tag keys and takes their members from loaded tag data. Here
     * each key's members are fixed in code and handed to TagTable.define.
     */
    private static TagKey<Biome> create(String name, String... members) {
        return TagTable.define(TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)), members);
    }
}
