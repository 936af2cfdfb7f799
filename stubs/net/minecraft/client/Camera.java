// Stand-in for Minecraft's Camera (no registry serves Minecraft): only passed through to sky rendering.
package net.minecraft.client;

public class Camera {
}
