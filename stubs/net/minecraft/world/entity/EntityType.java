// Stand-in for Minecraft's EntityType (no registry serves Minecraft): an entity kind with its factory and spawn group, registered under minecraft:<name>.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC);
    public static final EntityType<Cod> COD = register("cod", Cod::new, MobCategory.WATER_AMBIENT);
    public static final EntityType<Salmon> SALMON = register("salmon", Salmon::new, MobCategory.WATER_AMBIENT);
    public static final EntityType<TropicalFish> TROPICAL_FISH = register("tropical_fish", TropicalFish::new,
            MobCategory.WATER_AMBIENT);
    public static final EntityType<Turtle> TURTLE = register("turtle", Turtle::new, MobCategory.CREATURE);
    public static final EntityType<Frog> FROG = register("frog", Frog::new, MobCategory.CREATURE);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private Holder.Reference<EntityType<?>> holder;

    public EntityType(EntityFactory<T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name),
                new EntityType<>(factory, category));
    }

    /** Nothing to do: loading this class registers every entity type. */
    public static void bootstrap() {
    }

    /** A new entity of this type in the level; players join through the server instead. */
    public T create(Level level) {
        // This stub throws for a type with no factory, such as the player, unlike Minecraft, where
        // create on the player type returns null.
        if (factory == null) {
            throw new UnsupportedOperationException(this + " cannot be created from its type");
        }
        return factory.create(this, level);
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        // The holder is looked up the first time it is asked for and fails if the type was never
        // registered, unlike Minecraft, which creates it in the constructor.
        if (holder == null) {
            holder = BuiltInRegistries.ENTITY_TYPE.getResourceKey(this).flatMap(BuiltInRegistries.ENTITY_TYPE::getHolder)
                    .orElseThrow(() -> new IllegalStateException("Entity type is not registered"));
        }
        return holder;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "EntityType{" + (id == null ? "unregistered" : id) + "}";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
