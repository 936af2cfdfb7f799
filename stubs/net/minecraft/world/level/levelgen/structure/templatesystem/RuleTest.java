// Stand-in for Minecraft's RuleTest (no registry serves Minecraft): a test on a block state, read from JSON by its "predicate_type" (tag_match).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RuleTest {
    public static final Codec<RuleTest> CODEC = Codec.STRING.dispatch("predicate_type", RuleTest::type,
            type -> type.equals("minecraft:tag_match") || type.equals("tag_match") ? TagMatchTest.CODEC : null);

    public abstract boolean test(BlockState state, RandomSource random);

    protected abstract String type();
}
