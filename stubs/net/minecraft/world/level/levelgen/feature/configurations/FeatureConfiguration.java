// Stand-in for Minecraft's FeatureConfiguration (no registry serves Minecraft): the settings a feature is placed with.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
