// Stand-in for NeoForge's Tags (no registry serves NeoForge): the shared "c:" block and biome tags the mod reads, with their members.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public final class Tags {
    private Tags() {
    }

    public static final class Blocks {
        public static final TagKey<Block> ORES_COAL = tag("ores/coal",
                "minecraft:coal_ore", "minecraft:deepslate_coal_ore");
        public static final TagKey<Block> ORES_IRON = tag("ores/iron",
                "minecraft:iron_ore", "minecraft:deepslate_iron_ore");
        public static final TagKey<Block> ORES = tag("ores",
                "#c:ores/coal", "#c:ores/iron",
                "minecraft:copper_ore", "minecraft:deepslate_copper_ore",
                "minecraft:gold_ore", "minecraft:deepslate_gold_ore", "minecraft:nether_gold_ore",
                "minecraft:redstone_ore", "minecraft:deepslate_redstone_ore",
                "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore",
                "minecraft:lapis_ore", "minecraft:deepslate_lapis_ore",
                "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore",
                "minecraft:nether_quartz_ore", "minecraft:ancient_debris");
        public static final TagKey<Block> ORES_IN_GROUND_DEEPSLATE = tag("ores_in_ground/deepslate",
                "minecraft:deepslate_coal_ore", "minecraft:deepslate_iron_ore", "minecraft:deepslate_copper_ore",
                "minecraft:deepslate_gold_ore", "minecraft:deepslate_redstone_ore", "minecraft:deepslate_emerald_ore",
                "minecraft:deepslate_lapis_ore", "minecraft:deepslate_diamond_ore");

        private Blocks() {
        }

        /**
         * Members are fixed in code through TagTable here; in NeoForge the key holds only its id,
         * and members come from loaded data packs, so other packs can add to them.
         */
        private static TagKey<Block> tag(String name, String... members) {
            TagKey<Block> key = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", name));
            TagTable.define(key, members);
            return key;
        }
    }

    public static final class Biomes {
        public static final TagKey<Biome> IS_SWAMP = tag("is_swamp",
                "minecraft:swamp", "minecraft:mangrove_swamp");

        private Biomes() {
        }

        private static TagKey<Biome> tag(String name, String... members) {
            TagKey<Biome> key = TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("c", name));
            TagTable.define(key, members);
            return key;
        }
    }
}
