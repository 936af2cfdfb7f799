// Stand-in for Minecraft's ClientLevel (no registry serves Minecraft): the client's level, only passed through to sky rendering.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
