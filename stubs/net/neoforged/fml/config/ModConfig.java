// Stand-in for FML's ModConfig (no registry serves NeoForge): a config spec registered by a mod, with its type and file name.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type getType, ModConfigSpec getSpec, String getFileName) {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
