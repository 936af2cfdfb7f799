// Stand-in for Minecraft's BlockState (no registry serves Minecraft): a block with one value for each of its properties; states are canonical, so == compares them.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    /** Vanilla's shape: {"Name": "minecraft:stone", "Properties": {"axis": "y"}}. */
    public static final Codec<BlockState> CODEC = RecordCodecBuilder.<Serialized>create(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").forGetter(Serialized::block),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of())
                    .forGetter(Serialized::properties)
    ).apply(instance, Serialized::new)).comapFlatMap(Serialized::toState, BlockState::serialized);

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Only the block makes states, so each combination of values exists once. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.builtInRegistryHolder().is(tag);
    }

    public boolean is(HolderSet<Block> blocks) {
        return blocks.contains(block.builtInRegistryHolder());
    }

    public boolean is(ResourceKey<Block> key) {
        return block.builtInRegistryHolder().is(key);
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    public boolean liquid() {
        return block.properties().isLiquid();
    }

    /** Vanilla's "legacy solid": blocks with a real collision box, not plants, liquids or air. */
    public boolean isSolid() {
        return !isAir() && !liquid() && block.properties().hasCollision();
    }

    public boolean canOcclude() {
        return isSolid() && block.properties().occludes();
    }

    public boolean canBeReplaced() {
        return block.properties().isReplaceable();
    }

    /**
     * Ignores level, position and face and only asks whether the block occludes, while vanilla
     * tests the block's shape on that face, so slabs and stairs get a per-face answer there.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return canOcclude();
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block
                    + ", it is not an allowed value");
        }
        if (values.get(property).equals(value)) {
            return this;
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.stateWith(changed);
    }

    private Serialized serialized() {
        Map<String, String> names = new LinkedHashMap<>();
        values.forEach((property, value) -> names.put(property.getName(), property.valueName(value)));
        return new Serialized(block, names);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("Block{").append(BuiltInRegistries.BLOCK.getKey(block)).append('}');
        if (!values.isEmpty()) {
            text.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                text.append(first ? "" : ",").append(e.getKey().getName()).append('=')
                        .append(e.getKey().valueName(e.getValue()));
                first = false;
            }
            text.append(']');
        }
        return text.toString();
    }

    private record Serialized(Block block, Map<String, String> properties) {
        DataResult<BlockState> toState() {
            BlockState state = block.defaultBlockState();
            for (Map.Entry<String, String> e : properties.entrySet()) {
                Property<?> property = block.getStateDefinition().getProperty(e.getKey());
                if (property == null) {
                    return DataResult.error(() -> "Block " + BuiltInRegistries.BLOCK.getKey(block)
                            + " has no property " + e.getKey());
                }
                Optional<BlockState> next = withNamedValue(state, property, e.getValue());
                if (next.isEmpty()) {
                    return DataResult.error(() -> "Bad value " + e.getValue() + " for property " + e.getKey()
                            + " of " + BuiltInRegistries.BLOCK.getKey(block));
                }
                state = next.get();
            }
            return DataResult.success(state);
        }

        private static <T extends Comparable<T>> Optional<BlockState> withNamedValue(BlockState state,
                                                                                    Property<T> property, String text) {
            return property.getValue(text).map(value -> state.setValue(property, value));
        }
    }
}
