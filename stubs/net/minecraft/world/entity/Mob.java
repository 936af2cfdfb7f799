// Stand-in for Minecraft's Mob (no registry serves Minecraft): a living entity that spawns by spawn rules.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
