// Stand-in for Minecraft's Block (no registry serves Minecraft): a block type with its properties, its canonical states and a few physical traits.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block {
    /**
     * Only three of the game's block update flags are defined here.
     */
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    private final Properties properties;
    private final StateDefinition<Block, BlockState> stateDefinition;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new ConcurrentHashMap<>();
    private BlockState defaultState;
    private Holder.Reference<Block> holder;

    public Block(Properties properties) {
        this.properties = properties;
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create();
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> property : stateDefinition.getProperties()) {
            first.put(property, property.getPossibleValues().get(0));
        }
        this.defaultState = stateWith(first);
    }

    /** Subclasses add their state properties here. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** The one state with exactly these values. */
    public final BlockState stateWith(Map<Property<?>, Comparable<?>> values) {
        // States are made on first request and cached by their value map, while the game creates
        // every combination when the state definition is built.
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, values));
    }

    public Properties properties() {
        return properties;
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        if (holder == null) {
            holder = BuiltInRegistries.BLOCK.getResourceKey(this).flatMap(BuiltInRegistries.BLOCK::getHolder)
                    .orElseThrow(() -> new IllegalStateException("Block is not registered: " + this));
        }
        return holder;
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /**
     * A true waterlogged property gives still water here, while the game's base Block always
     * returns an empty fluid and leaves waterlogging to subclass overrides.
     */
    public FluidState getFluidState(BlockState state) {
        if (properties.isWaterFilled() || (state.hasProperty(BlockStateProperties.WATERLOGGED)
                && state.getValue(BlockStateProperties.WATERLOGGED))) {
            return Fluids.WATER.getSource(false);
        }
        return Fluids.EMPTY.defaultFluidState();
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }

    /** The physical traits a stand-in block has: air, liquid, collision, occlusion, replaceability. */
    public static final class Properties {
        private boolean air;
        private boolean liquid;
        private boolean hasCollision = true;
        private boolean occludes = true;
        private boolean replaceable;
        private boolean waterFilled;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            air = true;
            hasCollision = false;
            occludes = false;
            replaceable = true;
            return this;
        }

        public Properties liquid() {
            liquid = true;
            hasCollision = false;
            occludes = false;
            replaceable = true;
            return this;
        }

        public Properties noCollission() {
            hasCollision = false;
            occludes = false;
            return this;
        }

        public Properties noOcclusion() {
            occludes = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        /** A block that always stands in water (seagrass, kelp). */
        public Properties waterFilled() {
            // The game's Properties has no such setting; here only getFluidState reads it to
            // report water.
            waterFilled = true;
            return this;
        }

        public boolean isAir() {
            return air;
        }

        public boolean isLiquid() {
            return liquid;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean occludes() {
            return occludes;
        }

        public boolean isReplaceable() {
            return replaceable;
        }

        public boolean isWaterFilled() {
            return waterFilled;
        }
    }
}
