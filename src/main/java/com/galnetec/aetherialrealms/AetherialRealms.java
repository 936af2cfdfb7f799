/*
 * Sets up the mod's common side. The constructor hands each register that the worldgen classes
 * hold to the mod event bus, so their entries are created during registration. It also hooks the
 * server lifecycle and dimension-change handlers onto the game event bus, and registers the common
 * config spec. All of this runs once, when the mod is constructed.
 */
package com.galnetec.aetherialrealms;

import com.mojang.logging.LogUtils;
import com.galnetec.aetherialrealms.worldgen.AetherialWorldSettings;
import com.galnetec.aetherialrealms.worldgen.ArchipelagoDensity;
import com.galnetec.aetherialrealms.worldgen.IslandBoundStructure;
import com.galnetec.aetherialrealms.worldgen.IslandDensity;
import com.galnetec.aetherialrealms.worldgen.IslandLakeFeature;
import com.galnetec.aetherialrealms.worldgen.IslandOreFeature;
import com.galnetec.aetherialrealms.worldgen.IslandSurfaceStructure;
import com.galnetec.aetherialrealms.worldgen.IslandUndersideFeature;
import com.galnetec.aetherialrealms.worldgen.IslandWaterFeature;
import com.galnetec.aetherialrealms.worldgen.LakeWildlife;
import com.galnetec.aetherialrealms.worldgen.NetherLayoutDensity;
import com.galnetec.aetherialrealms.worldgen.OverworldClimateDensity;
import com.galnetec.aetherialrealms.worldgen.SafeIslandSpawn;
import com.galnetec.aetherialrealms.worldgen.SafeNetherArrival;
import com.galnetec.aetherialrealms.worldgen.StructureIslandDensity;
import com.galnetec.aetherialrealms.worldgen.StructureSupportIslandPiece;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(AetherialRealms.MOD_ID)
public final class AetherialRealms {
    public static final String MOD_ID = "aetherialrealms";
    public static final Logger LOGGER = LogUtils.getLogger();

    public AetherialRealms(final IEventBus modBus, final ModContainer container) {
        // These calls sit in the constructor so each register is attached to the mod bus before
        // its registration events fire; attaching one later would leave its entries uncreated.
        IslandDensity.REGISTRY.register(modBus);
        StructureIslandDensity.REGISTRY.register(modBus);
        ArchipelagoDensity.REGISTRY.register(modBus);
        NetherLayoutDensity.REGISTRY.register(modBus);
        OverworldClimateDensity.REGISTRY.register(modBus);
        IslandBoundStructure.TYPES.register(modBus);
        IslandSurfaceStructure.TYPES.register(modBus);
        IslandUndersideFeature.FEATURES.register(modBus);
        IslandWaterFeature.FEATURES.register(modBus);
        IslandOreFeature.FEATURES.register(modBus);
        IslandLakeFeature.FEATURES.register(modBus);
        LakeWildlife.register(modBus);
        StructureSupportIslandPiece.TYPES.register(modBus);
        // Server start/stop and dimension changes are game events, so they go on
        // NeoForge.EVENT_BUS rather than the mod bus; AetherialWorldSettings gets a matching
        // about-to-start and stopped pair.
        NeoForge.EVENT_BUS.addListener(AetherialWorldSettings::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(AetherialWorldSettings::onServerStopped);
        NeoForge.EVENT_BUS.addListener(SafeIslandSpawn::onServerStarted);
        NeoForge.EVENT_BUS.addListener(SafeNetherArrival::onDimensionChanged);
        // COMMON type means the spec is loaded on both the dedicated server and the client.
        container.registerConfig(ModConfig.Type.COMMON, AetherialRealmsConfig.SPEC);
        LOGGER.info("Aetherial Realms initialized");
    }
}
