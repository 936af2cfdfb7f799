// Stand-in host example (no registry serves NeoForge or Minecraft): starts the mod, loads its data, runs a Sky Islands server once and prints what happened.
package host;

import com.galnetec.aetherialrealms.worldgen.AetherialWorldSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Arguments (all optional): world folder, seed, config folder. */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws IOException {
        Path world = Path.of(args.length > 0 ? args[0] : "target/example/world").toAbsolutePath().normalize();
        long seed = args.length > 1 ? Long.parseLong(args[1]) : 20240615L;
        Path config = Path.of(args.length > 2 ? args[2] : "target/example/config").toAbsolutePath().normalize();

        // The host always starts the mod as a game client does, so entry classes marked for the
        // client are built, while a NeoForge dedicated server skips those.
        StandInHost host = StandInHost.start(config);
        System.out.println("== Mod start (client)");
        host.entries().forEach(entry -> System.out.println("constructed " + entry.getClass().getName()));
        System.out.println("-- registered by the registration events");
        host.registered().forEach((registry, ids) -> {
            if (!ids.isEmpty()) {
                System.out.println(registry + ": " + ids.stream().map(ResourceLocation::toString).collect(Collectors.joining(", ")));
            }
        });
        System.out.println("-- spawn placement rules");
        for (RegisterSpawnPlacementsEvent.Rule<?> rule : host.spawnPlacements().getRules()) {
            System.out.println(rule.type() + " " + rule.operation());
        }
        System.out.println("-- preset editors: " + host.presetEditors().keySet());
        System.out.println("-- dimension effects: " + host.dimensionEffects().entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue().getClass().getName()).collect(Collectors.joining(", ")));
        System.out.println("-- config screen factory: " + host.container().getCustomExtension(IConfigScreenFactory.class).map(f -> "registered").orElse("none"));

        System.out.println("== Configs (folder " + FMLPaths.CONFIGDIR.get() + ")");
        for (ModConfig modConfig : host.container().getConfigs()) {
            System.out.println(modConfig.getType() + " " + host.configFile(modConfig));
            for (ModConfigSpec.ConfigValue<?> value : modConfig.getSpec().getValues()) {
                System.out.println("  " + String.join(".", value.getPath()) + " = " + value.get());
            }
        }

        System.out.println("== Server (world " + world + ", seed " + seed + ", preset " + StandInHost.SKY_ISLANDS.location() + ")");
        MinecraftServer server = host.startServer(world, seed);
        RegistryAccess.Frozen data = host.data();
        for (ResourceKey<? extends Registry<?>> key : StandInHost.dataRegistries()) {
            List<String> ids = data.registryOrThrow(key).keySet().stream().map(ResourceLocation::toString).sorted().toList();
            System.out.println("data " + key.location() + " (" + ids.size() + "): " + String.join(", ", ids));
        }
        for (ServerLevel level : server.getAllLevels()) {
            String settings = level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator noise
                    ? noise.generatorSettings().unwrapKey().map(k -> k.location().toString()).orElse("inline") : "other";
            System.out.println("level " + level.dimension().location() + ": build " + level.getMinBuildHeight()
                    + ".." + level.getMaxBuildHeight() + ", noise settings " + settings);
        }
        Path settingsFile = server.getWorldPath(LevelResource.ROOT).resolve(AetherialWorldSettings.FILE_NAME);
        System.out.println("world settings file " + settingsFile + (Files.exists(settingsFile) ? "" : " (missing)"));
        if (Files.exists(settingsFile)) {
            System.out.println(Files.readString(settingsFile));
        }
        try (var files = Files.list(FMLPaths.CONFIGDIR.get())) {
            System.out.println("config folder: " + files.map(f -> f.getFileName().toString()).sorted().toList());
        }
        System.out.println("active settings: buildTop " + AetherialWorldSettings.active().buildTop);
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        System.out.println("overworld spawn " + spawn.getX() + " " + spawn.getY() + " " + spawn.getZ()
                + ", standing on " + server.overworld().getBlockState(spawn.below()));

        host.stopServer();
        System.out.println("== Server stopped (current server " + ServerLifecycleHooks.getCurrentServer()
                + ", active buildTop " + AetherialWorldSettings.active().buildTop + ")");
    }
}
