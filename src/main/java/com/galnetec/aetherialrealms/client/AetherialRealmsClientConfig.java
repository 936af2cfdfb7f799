package com.galnetec.aetherialrealms.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * CLIENT config spec: the player's own display settings, kept apart from any world.
 */
public final class AetherialRealmsClientConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue NETHER_FOG;

    static {
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("Display settings.").push("display");
        // Read on every frame by NetherFogEffects, so a change applies at once.
        NETHER_FOG = builder
                .comment("Thick fog in the Nether of every Aetherial Realms world.")
                .define("nether_fog", false);
        builder.pop();
        SPEC = builder.build();
    }

    private AetherialRealmsClientConfig() {
    }
}
