// Stand-in for NeoForge's RegisterSpawnPlacementsEvent (no registry serves NeoForge): collects spawn rules that combine with an entity's base rule.
package net.neoforged.neoforge.event.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;

public class RegisterSpawnPlacementsEvent extends Event {
    public enum Operation {
        REPLACE,
        OR,
        AND
    }

    public record Rule<T extends Entity>(EntityType<T> type, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
    }

    private final List<Rule<?>> rules = new ArrayList<>();

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.SpawnPredicate<T> predicate,
                                            Operation operation) {
        rules.add(new Rule<>(entityType, predicate, operation));
    }

    public List<Rule<?>> getRules() {
        return List.copyOf(rules);
    }

    /** The base rule combined, in registration order, with the type's rules. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> boolean test(EntityType<T> type, SpawnPlacements.SpawnPredicate<T> base,
                                           ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        boolean allowed = base.test(type, level, reason, pos, random);
        for (Rule<?> rule : rules) {
            if (rule.type() == type) {
                boolean added = ((Rule<T>) rule).predicate().test(type, level, reason, pos, random);
                allowed = switch (rule.operation()) {
                    case REPLACE -> added;
                    case OR -> allowed || added;
                    case AND -> allowed && added;
                };
            }
        }
        return allowed;
    }
}
