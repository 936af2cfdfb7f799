// Stand-in for Minecraft's StructureTemplateManager (no registry serves Minecraft): passed through generation; no templates are used.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
