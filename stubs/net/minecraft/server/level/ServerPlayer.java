// Stand-in for Minecraft's ServerPlayer (no registry serves Minecraft): a player on the server, standing in one of its levels.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(EntityType.PLAYER, level, name);
        this.server = server;
        level.addPlayer(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Moves the player into {@code level} at the given position (the host posts the dimension-change event). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (from != level) {
            from.removePlayer(this);
            setLevel(level);
            level.addPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }
}
