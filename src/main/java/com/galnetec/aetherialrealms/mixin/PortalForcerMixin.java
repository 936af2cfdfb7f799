package com.galnetec.aetherialrealms.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.galnetec.aetherialrealms.AetherialRealms;
import com.galnetec.aetherialrealms.worldgen.NetherIslandArrival;

import java.util.Optional;

import net.minecraft.BlockUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.portal.PortalForcer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Places Nether portals on natural islands in the island Nether.
 *
 * <p>New portals are built on the nearest suitable island surface and linked to the requested
 * position. When no portal is found near a position, the search is repeated at its linked island
 * portal.</p>
 */
@Mixin(PortalForcer.class)
public abstract class PortalForcerMixin {

    @Shadow
    @Final
    protected ServerLevel level;

    /**
     * Vanilla search runs first. Only a failed search for a Nether portal in the island Nether is
     * retried, since a portal built on an island can stand up to 128 blocks from the requested
     * position.
     */
    @WrapMethod(method = "findClosestPortalPosition")
    private Optional<BlockPos> aetherialrealms$findIslandPortal(BlockPos pos, boolean toNether, WorldBorder border,
                                                               Operation<Optional<BlockPos>> original) {
        Optional<BlockPos> found = original.call(pos, toNether, border);
        if (found.isPresent() || !toNether || !NetherIslandArrival.applies(level)) {
            return found;
        }
        // No portal near the target; retry the search at the island portal linked to it.
        BlockPos islandPortal = NetherIslandArrival.links(level).portalFor(pos);
        return islandPortal == null ? found : original.call(islandPortal, toNether, border);
    }

    @WrapMethod(method = "createPortal")
    private Optional<BlockUtil.FoundRectangle> aetherialrealms$buildOnIsland(BlockPos pos, Direction.Axis axis,
                                                              Operation<Optional<BlockUtil.FoundRectangle>> original) {
        if (!NetherIslandArrival.applies(level)) {
            return original.call(pos, axis);
        }
        // Null means no flat spot within 128 blocks that is inside the border and the height
        // margins.
        BlockPos island = NetherIslandArrival.findIsland(level, pos);
        if (island == null) {
            AetherialRealms.LOGGER.info("No natural Nether island near {}; building the portal in place", pos);
            return original.call(pos, axis);
        }
        Optional<BlockUtil.FoundRectangle> portal = original.call(island, axis);
        portal.ifPresent(rectangle -> {
            // Keyed by the requested position, not the island, so the retry in the search above
            // finds this portal; lookups match within 16 blocks horizontally.
            NetherIslandArrival.links(level).add(pos, rectangle.minCorner);
            AetherialRealms.LOGGER.info("Built Nether portal for {} on a natural island at {}", pos, rectangle.minCorner);
        });
        return portal;
    }
}
