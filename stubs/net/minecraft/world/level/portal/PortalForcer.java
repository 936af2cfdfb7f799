// Stand-in for Minecraft's PortalForcer (no registry serves Minecraft): finds the nearest Nether portal block in a level and builds new portals.
package net.minecraft.world.level.portal;

import java.util.Optional;

import net.minecraft.BlockUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

public class PortalForcer {
    /** Inner size of a new portal: two wide, three tall. */
    private static final int WIDTH = 2;
    private static final int HEIGHT = 3;

    protected final ServerLevel level;

    public PortalForcer(ServerLevel level) {
        this.level = level;
    }

    /**
     * The lowest-most portal block nearest to {@code pos} within 16 blocks horizontally in the Nether
     * (128 elsewhere) that lies inside the border, scanning the level's stored blocks.
     */
    public Optional<BlockPos> findClosestPortalPosition(BlockPos pos, boolean toNether, WorldBorder border) {
        int radius = toNether ? 16 : 128;
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int maxY = Math.min(level.getMaxBuildHeight(), level.getMinBuildHeight() + level.getLogicalHeight()) - 1;
        for (int x = pos.getX() - radius; x <= pos.getX() + radius; x++) {
            for (int z = pos.getZ() - radius; z <= pos.getZ() + radius; z++) {
                if (!level.isColumnWritten(x, z)) {
                    continue;
                }
                for (int y = level.getMinBuildHeight(); y <= maxY; y++) {
                    cursor.set(x, y, z);
                    if (!level.getBlockState(cursor).is(Blocks.NETHER_PORTAL) || !border.isWithinBounds(cursor)) {
                        continue;
                    }
                    // The bottom block of each portal column stands for the column.
                    if (level.getBlockState(cursor.below()).is(Blocks.NETHER_PORTAL)) {
                        continue;
                    }
                    double distance = cursor.distSqr(pos);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = cursor.immutable();
                    }
                }
            }
        }
        return Optional.ofNullable(best);
    }

    /** Builds an obsidian frame with a 2 x 3 portal whose lower corner stands at {@code pos}. */
    public Optional<BlockUtil.FoundRectangle> createPortal(BlockPos pos, Direction.Axis axis) {
        Direction along = Direction.get(Direction.AxisDirection.POSITIVE, axis);
        if (pos.getY() - 1 < level.getMinBuildHeight() || pos.getY() + HEIGHT >= level.getMaxBuildHeight()) {
            return Optional.empty();
        }
        BlockState obsidian = Blocks.OBSIDIAN.defaultBlockState();
        BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS, axis);
        for (int w = -1; w <= WIDTH; w++) {
            for (int h = -1; h <= HEIGHT; h++) {
                BlockPos at = pos.relative(along, w).above(h);
                boolean frame = w == -1 || w == WIDTH || h == -1 || h == HEIGHT;
                level.setBlock(at, frame ? obsidian : portal, 2 | 16);
            }
        }
        // Room to step out on either side of the portal.
        Direction side = along.getClockWise();
        for (int w = 0; w < WIDTH; w++) {
            for (int s = -1; s <= 1; s += 2) {
                BlockPos floor = pos.relative(along, w).relative(side, s).below();
                if (!level.getBlockState(floor).isSolid()) {
                    level.setBlock(floor, obsidian, 3);
                }
                for (int h = 0; h < HEIGHT; h++) {
                    BlockPos air = pos.relative(along, w).relative(side, s).above(h);
                    if (!level.getBlockState(air).isAir() && !level.getBlockState(air).canBeReplaced()) {
                        level.setBlock(air, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
        return Optional.of(new BlockUtil.FoundRectangle(pos.immutable(), WIDTH, HEIGHT));
    }
}
