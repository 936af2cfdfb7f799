// Stand-in for NeoForge's Dist (no registry serves NeoForge): the physical side a mod class is built for.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
