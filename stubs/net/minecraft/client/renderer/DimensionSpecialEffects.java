// Stand-in for Minecraft's DimensionSpecialEffects (no registry serves Minecraft): a dimension's fog and sky behaviour, registered by effects id.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public abstract class DimensionSpecialEffects {
    /** The effects by the id a dimension type names; RegisterDimensionSpecialEffectsEvent fills it. */
    public static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();

    /** The fog colour for the given base colour and sky brightness. */
    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    /** Whether the fog is thick at this column. */
    public abstract boolean isFoggyAt(int x, int z);

    /** True when these effects drew the sky themselves, so the default sky is skipped. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix,
            Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    /** The End: dim fog, never foggy. */
    public static class EndEffects extends DimensionSpecialEffects {
        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
            return fogColor.scale(0.15F);
        }

        @Override
        public boolean isFoggyAt(int x, int z) {
            return false;
        }
    }

    /** The Nether: fog colour unchanged, foggy everywhere. */
    public static class NetherEffects extends DimensionSpecialEffects {
        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
            return fogColor;
        }

        @Override
        public boolean isFoggyAt(int x, int z) {
            return true;
        }
    }
}
