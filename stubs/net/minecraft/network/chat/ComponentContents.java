// Stand-in for Minecraft's ComponentContents (no registry serves Minecraft): what a component says before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of these contents. */
    String text();
}
