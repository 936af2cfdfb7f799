// Stand-in for Minecraft's TagMatchTest (no registry serves Minecraft): a rule test passed by the blocks of one tag.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class TagMatchTest extends RuleTest {
    public static final MapCodec<TagMatchTest> CODEC = ResourceLocation.CODEC.fieldOf("tag").xmap(
            id -> new TagMatchTest(TagKey.create(Registries.BLOCK, id)), t -> t.tag.location());

    private final TagKey<Block> tag;

    public TagMatchTest(TagKey<Block> tag) {
        this.tag = tag;
    }

    @Override
    public boolean test(BlockState state, RandomSource random) {
        return state.is(tag);
    }

    @Override
    protected String type() {
        // Minecraft's tests return a RuleTestType here; this stub returns the string that
        // RuleTest.CODEC dispatches on.
        return "minecraft:tag_match";
    }
}
