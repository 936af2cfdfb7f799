// Stand-in for Minecraft's LivingEntity (no registry serves Minecraft): an entity that lives (players and mobs).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
