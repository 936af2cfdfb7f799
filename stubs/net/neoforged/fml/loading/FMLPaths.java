// Stand-in for FML's FMLPaths (no registry serves NeoForge): the game folders; the host sets where they are.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;
    private Path path;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The folder the host set, or the default folder under the working directory. */
    public Path get() {
        return path != null ? path : Path.of(relative).toAbsolutePath().normalize();
    }

    /** Set by the host before the mod runs (tests point it at a temporary folder). */
    public void set(Path path) {
        this.path = path.toAbsolutePath().normalize();
    }
}
