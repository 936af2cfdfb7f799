package com.galnetec.aetherialrealms.client;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

import org.joml.Matrix4f;

/**
 * Registers dimension effects that follow the {@code nether_fog} client config toggle.
 */
public final class NetherFogEffects {
    private NetherFogEffects() {
    }

    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        // Dimension types select effects by these ids, so renaming a path detaches it from data
        // referencing it.
        event.register(ResourceLocation.fromNamespaceAndPath("aetherialrealms", "clear_nether"), new Islands());
        event.register(ResourceLocation.fromNamespaceAndPath("aetherialrealms", "vanilla_nether"), new Vanilla());
    }

    /**
     * Read on every call rather than cached, so flipping the toggle changes fog, fog color and sky
     * on the next frame without re-registering.
     */
    private static boolean fog() {
        return AetherialRealmsClientConfig.NETHER_FOG.get();
    }

    /**
     * End-style effect that becomes foggy, keeps the unscaled fog color and skips
     * the default sky while the toggle is on.
     */
    private static final class Islands extends DimensionSpecialEffects.EndEffects {
        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness) {
            // With fog on, the incoming color is returned unchanged, bypassing the End parent's
            // brightness scaling.
            return fog() ? color : super.getBrightnessDependentFogColor(color, brightness);
        }

        @Override
        public boolean isFoggyAt(int x, int z) {
            // Coordinates are ignored: the whole dimension is foggy or none of it is.
            return fog();
        }

        @Override
        public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix,
                Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
            // Returning true suppresses the default sky rendering while fog is enabled.
            return fog();
        }
    }

    /** Vanilla's {@code nether} dimension effect, foggy only while the toggle is on. */
    private static final class Vanilla extends DimensionSpecialEffects.NetherEffects {
        @Override
        public boolean isFoggyAt(int x, int z) {
            return fog();
        }
    }
}
