// Stand-in for Minecraft's Blocks (no registry serves Minecraft): the vanilla blocks the mod, the stand-ins and the data name, registered under minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block VOID_AIR = register("void_air", new Block(Block.Properties.of().air()));
    public static final Block WATER = register("water",
            new LiquidBlock(() -> Fluids.WATER, Block.Properties.of().liquid()));
    public static final Block LAVA = register("lava",
            new LiquidBlock(() -> Fluids.LAVA, Block.Properties.of().liquid()));

    // Overworld rock and ground.
    public static final Block STONE = solid("stone");
    public static final Block TUFF = solid("tuff");
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(Block.Properties.of()));
    public static final Block BEDROCK = solid("bedrock");
    public static final Block DIRT = solid("dirt");
    public static final Block GRASS_BLOCK = register("grass_block", new SnowyDirtBlock(Block.Properties.of()));
    public static final Block MYCELIUM = register("mycelium", new SnowyDirtBlock(Block.Properties.of()));
    public static final Block MUD = solid("mud");
    /**
     * Sand and gravel are plain blocks in this stub, so they never fall, while in vanilla both are
     * falling blocks.
     */
    public static final Block SAND = solid("sand");
    public static final Block GRAVEL = solid("gravel");
    public static final Block CLAY = solid("clay");
    public static final Block SNOW_BLOCK = solid("snow_block");
    public static final Block OBSIDIAN = solid("obsidian");
    public static final Block DRIPSTONE_BLOCK = solid("dripstone_block");
    public static final Block COBBLESTONE = solid("cobblestone");
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Block.Properties.of()));
    public static final Block OAK_PLANKS = solid("oak_planks");
    public static final Block AMETHYST_BLOCK = solid("amethyst_block");

    // Ores.
    public static final Block COAL_ORE = solid("coal_ore");
    public static final Block DEEPSLATE_COAL_ORE = solid("deepslate_coal_ore");
    public static final Block IRON_ORE = solid("iron_ore");
    public static final Block DEEPSLATE_IRON_ORE = solid("deepslate_iron_ore");
    public static final Block NETHER_GOLD_ORE = solid("nether_gold_ore");
    public static final Block NETHER_QUARTZ_ORE = solid("nether_quartz_ore");

    // Nether.
    public static final Block NETHERRACK = solid("netherrack");
    public static final Block SOUL_SAND = solid("soul_sand");
    public static final Block SOUL_SOIL = solid("soul_soil");
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(Block.Properties.of()));
    public static final Block BLACKSTONE = solid("blackstone");
    public static final Block MAGMA_BLOCK = solid("magma_block");
    public static final Block GLOWSTONE = solid("glowstone");
    public static final Block SHROOMLIGHT = solid("shroomlight");
    public static final Block CRIMSON_NYLIUM = solid("crimson_nylium");
    public static final Block WARPED_NYLIUM = solid("warped_nylium");
    public static final Block NETHER_WART_BLOCK = solid("nether_wart_block");
    public static final Block WARPED_WART_BLOCK = solid("warped_wart_block");
    public static final Block NETHER_BRICKS = solid("nether_bricks");
    public static final Block NETHER_PORTAL = register("nether_portal",
            new NetherPortalBlock(Block.Properties.of().noCollission()));

    // Plants and hanging growth.
    public static final Block CRIMSON_ROOTS = register("crimson_roots",
            new BushBlock(Block.Properties.of().noCollission().replaceable(), Blocks::isNetherSoil));
    public static final Block WARPED_ROOTS = register("warped_roots",
            new BushBlock(Block.Properties.of().noCollission().replaceable(), Blocks::isNetherSoil));
    public static final Block NETHER_SPROUTS = register("nether_sprouts",
            new BushBlock(Block.Properties.of().noCollission().replaceable(), Blocks::isNetherSoil));
    public static final Block CRIMSON_FUNGUS = register("crimson_fungus",
            new BushBlock(Block.Properties.of().noCollission(), Blocks::isNetherSoil));
    public static final Block WARPED_FUNGUS = register("warped_fungus",
            new BushBlock(Block.Properties.of().noCollission(), Blocks::isNetherSoil));
    /**
     * Mushrooms here survive on mushroom-growing ground or any sturdy top face whatever the light,
     * while vanilla allows the sturdy-face case only below light level 13.
     */
    public static final Block BROWN_MUSHROOM = register("brown_mushroom",
            new BushBlock(Block.Properties.of().noCollission(), state -> state.is(BlockTags.MUSHROOM_GROW_BLOCK)));
    public static final Block RED_MUSHROOM = register("red_mushroom",
            new BushBlock(Block.Properties.of().noCollission(), state -> state.is(BlockTags.MUSHROOM_GROW_BLOCK)));
    public static final Block SEAGRASS = register("seagrass",
            new Block(Block.Properties.of().noCollission().replaceable().waterFilled()));
    public static final Block LILY_PAD = register("lily_pad", new Block(Block.Properties.of().noOcclusion()));
    /**
     * Sugar cane is a plain block here, with no age property and no check on what is below it,
     * while vanilla's sugar cane has both.
     */
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(Block.Properties.of().noCollission()));
    public static final Block VINE = register("vine", new VineBlock(Block.Properties.of().noCollission().replaceable()));
    public static final Block GLOW_LICHEN = register("glow_lichen",
            new MultifaceBlock(Block.Properties.of().noCollission().replaceable()));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster",
            new AmethystClusterBlock(Block.Properties.of().noOcclusion()));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone",
            new PointedDripstoneBlock(Block.Properties.of().noOcclusion()));
    public static final Block CAVE_VINES = register("cave_vines",
            new CaveVinesBlock(Block.Properties.of().noCollission()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant",
            new CaveVinesPlantBlock(Block.Properties.of().noCollission()));
    public static final Block SPORE_BLOSSOM = register("spore_blossom", new Block(Block.Properties.of().noCollission()));

    private Blocks() {
    }

    /** Nothing to do: loading this class registers every block. */
    public static void bootstrap() {
    }

    private static Block solid(String name) {
        return register(name, new Block(Block.Properties.of()));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    /** Ground roots, sprouts and fungi grow on. */
    private static boolean isNetherSoil(BlockState state) {
        // Roots, sprouts and fungi share this one test here, so roots and sprouts also accept
        // mycelium, which in vanilla only fungi do. Farmland is left out, though vanilla's bush
        // test accepts it.
        return state.is(BlockTags.NYLIUM) || state.is(MYCELIUM) || state.is(SOUL_SOIL) || state.is(BlockTags.DIRT);
    }
}
