// Stand-in host (no registry serves NeoForge's loader or Minecraft's server): starts the mod as NeoForge does, loads the data and runs a server.
package host;

import com.galnetec.aetherialrealms.AetherialRealms;
import com.galnetec.aetherialrealms.AetherialRealmsClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.gui.screens.worldselection.PresetEditor;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterPresetEditorsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The mod starts once per JVM (its registers, the built-in registries and the game bus are static); servers start and stop one at a time. */
public final class StandInHost {
    public static final ResourceKey<WorldPreset> SKY_ISLANDS = ResourceKey.create(Registries.WORLD_PRESET,
            ResourceLocation.fromNamespaceAndPath(AetherialRealms.MOD_ID, "sky_islands"));

    /** The mod's entry classes; each is built when its @Mod dist holds the host's side. */
    private static final List<Class<?>> ENTRY_CLASSES = List.of(AetherialRealms.class, AetherialRealmsClient.class);

    /** The data registries, in load order; a registry's folder under data/<ns>/ follows from its key. */
    private static final List<DataRegistry<?>> DATA_REGISTRIES = List.of(
            new DataRegistry<>(Registries.NOISE, NormalNoise.NoiseParameters.DIRECT_CODEC),
            new DataRegistry<>(Registries.DENSITY_FUNCTION, DensityFunction.DIRECT_CODEC),
            new DataRegistry<>(Registries.BIOME, Biome.DIRECT_CODEC),
            new DataRegistry<>(Registries.DIMENSION_TYPE, DimensionType.DIRECT_CODEC),
            new DataRegistry<>(Registries.NOISE_SETTINGS, NoiseGeneratorSettings.DIRECT_CODEC),
            new DataRegistry<>(Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC),
            new DataRegistry<>(Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC),
            new DataRegistry<>(Registries.STRUCTURE, Structure.DIRECT_CODEC),
            new DataRegistry<>(Registries.STRUCTURE_SET, StructureSet.DIRECT_CODEC),
            new DataRegistry<>(Registries.WORLD_PRESET, WorldPreset.DIRECT_CODEC),
            new DataRegistry<>(Registries.LEVEL_STEM, LevelStem.CODEC),
            new DataRegistry<>(NeoForgeRegistries.Keys.BIOME_MODIFIERS, BiomeModifier.DIRECT_CODEC));

    private static StandInHost instance;

    static {
        // The event bus logs through log4j-api, which has no implementation here: use its simple logger.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private final IEventBus modBus = BusBuilder.builder().build();
    private final ModContainer container = new ModContainer(AetherialRealms.MOD_ID);
    private final List<Object> entries = new ArrayList<>();
    private final Map<ResourceLocation, List<ResourceLocation>> registered = new LinkedHashMap<>();
    private final RegisterSpawnPlacementsEvent spawnPlacements = new RegisterSpawnPlacementsEvent();
    private final RegisterPresetEditorsEvent presetEditors = new RegisterPresetEditorsEvent();
    private final RegisterDimensionSpecialEffectsEvent dimensionEffects = new RegisterDimensionSpecialEffectsEvent();
    private RegistryAccess.Frozen data;
    private MinecraftServer server;

    /** Points the config folder at configDir, starts the mod (client side) the first time, and loads its configs from there. */
    public static synchronized StandInHost start(Path configDir) {
        FMLPaths.CONFIGDIR.set(configDir);
        if (instance == null) {
            StandInHost host = new StandInHost();
            host.startMod();
            instance = host;
        }
        instance.loadConfigs();
        return instance;
    }

    private void startMod() {
        BuiltInRegistries.bootstrap();
        for (Class<?> entry : ENTRY_CLASSES) {
            Mod mod = entry.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                entries.add(construct(entry));
            }
        }
        List<Registry<?>> builtIns = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(builtIns::add);
        for (Registry<?> registry : builtIns) {
            Set<ResourceLocation> before = Set.copyOf(registry.keySet());
            modBus.post(new RegisterEvent(registry.key(), registry));
            registered.put(registry.key().location(),
                    registry.keySet().stream().filter(id -> !before.contains(id)).toList());
        }
        // NeoForge also posts FMLCommonSetupEvent and FMLClientSetupEvent after registration, but
        // here listeners for those never run.
        modBus.post(spawnPlacements);
        modBus.post(presetEditors);
        modBus.post(dimensionEffects);
    }

    private Object construct(Class<?> entry) {
        try {
            // Only an (IEventBus, ModContainer) constructor is accepted here, while NeoForge also
            // accepts a constructor taking any of IEventBus, ModContainer and Dist, or none.
            return entry.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException ex) {
            throw new IllegalStateException("Mod entry " + entry.getName() + " failed to construct", ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Mod entry " + entry.getName() + " has no (IEventBus, ModContainer) constructor", ex);
        }
    }

    /** Reads each config's file from the config folder and writes it back complete. */
    public void loadConfigs() {
        // Every config, SERVER type included, is read from the config folder, and no
        // ModConfigEvent.Loading is posted. NeoForge puts SERVER configs in each world's
        // serverconfig folder, loads them when a server starts, and posts ModConfigEvent.Loading.
        for (ModConfig config : container.getConfigs()) {
            try {
                config.getSpec().load(configFile(config));
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not load config " + config.getFileName(), ex);
            }
        }
    }

    public Path configFile(ModConfig config) {
        return FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
    }

    /** The keys of the registries loadData() fills, in load order. */
    public static List<ResourceKey<? extends Registry<?>>> dataRegistries() {
        return DATA_REGISTRIES.stream().<ResourceKey<? extends Registry<?>>>map(DataRegistry::key).toList();
    }

    /** The project root: the nearest folder up from the working directory that holds stubs/data. */
    public static Path projectRoot() {
        Path dir = Path.of("").toAbsolutePath();
        for (Path d = dir; d != null; d = d.getParent()) {
            if (Files.isDirectory(d.resolve("stubs").resolve("data"))) {
                return d;
            }
        }
        throw new IllegalStateException("No stubs/data above " + dir + "; run from the project folder");
    }

    /** Vanilla stand-in data first, so the mod's files replace those of the same id. */
    public static List<Path> dataRoots() {
        Path root = projectRoot();
        return List.of(root.resolve("stubs/data"), root.resolve("src/main/resources/data"));
    }

    /** dataRoots(), then the world's own data packs (datapacks/<pack>/data, by name), whose files replace earlier ones. */
    public static List<Path> dataRoots(Path worldFolder) {
        List<Path> roots = new ArrayList<>(dataRoots());
        Path packs = worldFolder.resolve("datapacks");
        if (Files.isDirectory(packs)) {
            try (Stream<Path> list = Files.list(packs)) {
                // Packs are taken by folder name and only as folders. Minecraft also reads zip
                // packs, requires pack.mcmeta, and orders packs as the world's enabled list gives
                // them.
                list.sorted().map(pack -> pack.resolve("data")).filter(Files::isDirectory).forEach(roots::add);
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not list " + packs, ex);
            }
        }
        return roots;
    }

    public RegistryAccess.Frozen loadData() {
        return loadData(dataRoots());
    }

    /** Decodes the data into fresh registries; unresolved files are retried, one that never decodes fails the start. */
    public RegistryAccess.Frozen loadData(List<Path> roots) {
        // Only the registries in DATA_REGISTRIES are filled and no tags are read, while Minecraft
        // also loads the tags in data packs along with its other data registries.
        Map<ResourceKey<? extends Registry<?>>, MappedRegistry<?>> built = new LinkedHashMap<>();
        List<Pending<?>> pending = new ArrayList<>();
        for (DataRegistry<?> registry : DATA_REGISTRIES) {
            pending.addAll(registry.collect(built, roots));
        }
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);
        all.addAll(built.values());
        RegistryAccess.Frozen access = new RegistryAccess.ImmutableRegistryAccess(all);
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);

        Map<Pending<?>, String> errors = new LinkedHashMap<>();
        boolean progress = true;
        // Minecraft's registry loader makes holders for entries that are not loaded yet, so load
        // order does not matter there. Here a file that fails is decoded again in each further
        // round, and the loop ends once a round registers nothing.
        while (progress && !pending.isEmpty()) {
            progress = false;
            errors.clear();
            for (Pending<?> file : List.copyOf(pending)) {
                Optional<String> error = file.decodeInto(ops);
                if (error.isEmpty()) {
                    pending.remove(file);
                    progress = true;
                } else {
                    errors.put(file, error.get());
                }
            }
        }
        if (!pending.isEmpty()) {
            StringBuilder message = new StringBuilder("Data files failed to decode:");
            errors.forEach((file, error) -> message.append("\n  ").append(file.file()).append(": ").append(error));
            throw new IllegalStateException(message.toString());
        }
        data = access;
        return access;
    }

    private record DataRegistry<T>(ResourceKey<? extends Registry<T>> key, Codec<T> codec) {
        /** data/<ns>/<path> for minecraft registries, data/<ns>/<registry ns>/<path> for others. */
        String folder() {
            ResourceLocation location = key.location();
            return location.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE) ? location.getPath()
                    : location.getNamespace() + "/" + location.getPath();
        }

        List<Pending<T>> collect(Map<ResourceKey<? extends Registry<?>>, MappedRegistry<?>> built, List<Path> roots) {
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            built.put(key, registry);
            Map<ResourceLocation, Path> files = new LinkedHashMap<>();
            String prefix = folder() + "/";
            for (Path root : roots) {
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path file : walk.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        String name = root.relativize(file).toString().replace('\\', '/');
                        int slash = name.indexOf('/');
                        if (slash > 0 && name.startsWith(prefix, slash + 1)) {
                            files.put(ResourceLocation.fromNamespaceAndPath(name.substring(0, slash),
                                    name.substring(slash + 1 + prefix.length(), name.length() - ".json".length())), file);
                        }
                    }
                } catch (IOException ex) {
                    throw new UncheckedIOException("Could not list " + root, ex);
                }
            }
            List<Pending<T>> pending = new ArrayList<>();
            files.forEach((id, file) -> pending.add(new Pending<>(registry, codec, ResourceKey.create(key, id), file)));
            return pending;
        }
    }

    private record Pending<T>(MappedRegistry<T> registry, Codec<T> codec, ResourceKey<T> id, Path file) {
        /** Registers the decoded value, or returns why it did not decode. */
        Optional<String> decodeInto(RegistryOps<JsonElement> ops) {
            JsonElement json;
            try {
                json = JsonParser.parseString(Files.readString(file));
            } catch (IOException | RuntimeException ex) {
                throw new IllegalStateException("Could not read data file " + file + ": " + ex.getMessage(), ex);
            }
            DataResult<T> result = codec.parse(ops, json);
            if (result.isError()) {
                return result.error().map(DataResult.Error::message);
            }
            registry.register(id, result.getOrThrow());
            return Optional.empty();
        }
    }

    public MinecraftServer startServer(Path worldFolder, long seed) {
        return startServer(worldFolder, seed, SKY_ISLANDS);
    }

    /** Loads the data and starts a server with the preset's dimensions (data/dimension files replace or add stems). */
    public synchronized MinecraftServer startServer(Path worldFolder, long seed, ResourceKey<WorldPreset> presetKey) {
        if (server != null) {
            throw new IllegalStateException("A server is already running; stop it first");
        }
        RegistryAccess.Frozen loaded = loadData(dataRoots(worldFolder));
        WorldPreset preset = loaded.registryOrThrow(Registries.WORLD_PRESET).getOrThrow(presetKey);
        Map<ResourceKey<LevelStem>, LevelStem> dimensions = new LinkedHashMap<>(preset.createWorldDimensions().dimensions());
        Registry<LevelStem> dataStems = loaded.registryOrThrow(Registries.LEVEL_STEM);
        dataStems.entrySet().forEach(entry -> dimensions.put(entry.getKey(), entry.getValue()));
        MappedRegistry<LevelStem> stems = new MappedRegistry<>(Registries.LEVEL_STEM);
        dimensions.forEach(stems::register);

        List<Registry<?>> all = new ArrayList<>();
        loaded.registries().map(RegistryAccess.RegistryEntry::value)
                .filter(registry -> registry != dataStems).forEach(all::add);
        all.add(stems);
        try {
            Files.createDirectories(worldFolder);
        } catch (IOException ex) {
            throw new UncheckedIOException("Could not create the world folder " + worldFolder, ex);
        }
        MinecraftServer started = new MinecraftServer(worldFolder, seed, new RegistryAccess.ImmutableRegistryAccess(all));
        server = started;
        ServerLifecycleHooks.setCurrentServer(started);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(started));
        started.createLevels();
        // NeoForge posts ServerStartingEvent before ServerStartedEvent, but it is not posted here.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(started));
        return started;
    }

    /** Moves the player into the level at the position, as a portal trip does, and posts PlayerChangedDimensionEvent. */
    public void changeDimension(ServerPlayer player, ServerLevel to, double x, double y, double z) {
        ResourceKey<Level> from = player.level().dimension();
        player.teleportTo(to, x, y, z, 0.0F, 0.0F);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, to.dimension()));
    }

    /** Saves and stops the running server, posts ServerStoppedEvent and clears the current server. */
    public synchronized void stopServer() {
        if (server == null) {
            return;
        }
        MinecraftServer stopping = server;
        // NeoForge posts ServerStoppingEvent before the server stops, but only ServerStoppedEvent
        // is posted here.
        stopping.stopServer();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(stopping));
        ServerLifecycleHooks.setCurrentServer(null);
        server = null;
    }

    public ModContainer container() {
        return container;
    }

    public List<Object> entries() {
        return List.copyOf(entries);
    }

    /** The ids the registration events added, by registry id. */
    public Map<ResourceLocation, List<ResourceLocation>> registered() {
        return registered;
    }

    public RegisterSpawnPlacementsEvent spawnPlacements() {
        return spawnPlacements;
    }

    public Map<ResourceKey<WorldPreset>, PresetEditor> presetEditors() {
        return presetEditors.getEditors();
    }

    public Map<ResourceLocation, DimensionSpecialEffects> dimensionEffects() {
        return dimensionEffects.getEffects();
    }

    /** The registries of the last data load (null before the first). */
    public RegistryAccess.Frozen data() {
        return data;
    }

    /** The running server, or null. */
    public MinecraftServer server() {
        return server;
    }
}
