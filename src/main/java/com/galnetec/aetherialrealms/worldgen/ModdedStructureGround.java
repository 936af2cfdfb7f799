package com.galnetec.aetherialrealms.worldgen;

import com.galnetec.aetherialrealms.AetherialRealms;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Keeps other mods' structures out of the sky.
 *
 * <p>In an archipelago world, a structure start that is not one of this mod's own is dropped when less than
 * {@link #MIN_SUPPORTED} of its bounding box lies over island ground, unless its namespace is built to float or
 * the settings exempt it.
 */
public final class ModdedStructureGround {

    private static final double MIN_SUPPORTED = 0.5;
    private static final int REPORT_LIMIT = 40;
    private ModdedStructureGround() {
    }

    /**
     * Static and never reset, so the limit holds for as long as the class is loaded. Atomic so
     * concurrent calls each get their own count.
     */
    private static final AtomicInteger REPORTED = new AtomicInteger();

    // Namespaces whose structures are meant to float.
    private static final Set<String> BUILT_TO_FLOAT = Set.of("skyvillages");

    /**
     * Whether structure set generation should drop this start.
     */
    public static boolean shouldCancel(Structure structure, RegistryAccess access, ChunkGenerator generator, long seed, StructureStart start) {
        // This mod's own structures are never dropped, before any other check.
        if (structure instanceof IslandSurfaceStructure || structure instanceof IslandBoundStructure) return false;
        if (!IslandSurfaceStructure.isArchipelago(generator)) return false;
        AetherialWorldSettings settings = AetherialWorldSettings.active();
        if (!settings.moddedStructuresNeedGround) return false;
        ArchipelagoWorld world = ArchipelagoWorld.existing(seed);
        if (world == null) return false; // no archipelago world for this seed - nothing to test against
        // A null id skips the exemptions, and the structure still gets the ground test.
        ResourceLocation id = access.registryOrThrow(Registries.STRUCTURE).getKey(structure);
        if (id != null && (BUILT_TO_FLOAT.contains(id.getNamespace()) || isExempt(settings, id))) return false;

        BoundingBox box = start.getBoundingBox();

        // A fraction: 0.37 is logged as 37%.
        double supported = world.groundShare(box);
        // Exactly half over ground is kept.
        if (supported >= MIN_SUPPORTED) return false;

        // Only the first REPORT_LIMIT are logged.
        if (REPORTED.incrementAndGet() <= REPORT_LIMIT) {
            AetherialRealms.LOGGER.info("Sky world: left out {} at {} {} {} (only {}% of it over island ground)",
                    id, box.minX(), box.minY(), box.minZ(), Math.round(supported * 100));
        }
        return true;
    }

    // An entry matches the full id, the namespace, or namespace:*.
    static boolean isExempt(AetherialWorldSettings settings, ResourceLocation id) {
        // Matching is exact and case-sensitive after trimming. For "foo:tower", only "foo:tower",
        // "foo" or "foo:*" match; other patterns such as "foo:t*" never do.
        for (String entry : settings.groundExemptStructures) {
            if (entry == null) continue;
            String e = entry.trim();
            if (e.isEmpty()) continue;
            if (e.equals(id.toString()) || e.equals(id.getNamespace()) || e.equals(id.getNamespace() + ":*")) return true;
        }
        return false;
    }
}
