// Stand-in for the game's start and NeoForge's mod loading, plus the session language of the start:
// the host's part of loading each mod of META-INF/neoforge.mods.toml, posting the loader's and the
// game's events in order, and then one host action a line.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.feature.BlockModelFeatureRenderer;
import net.minecraft.client.renderer.feature.CustomFeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererMap;
import net.minecraft.client.renderer.feature.FlameFeatureRenderer;
import net.minecraft.client.renderer.feature.GizmoFeatureRenderer;
import net.minecraft.client.renderer.feature.ItemFeatureRenderer;
import net.minecraft.client.renderer.feature.LeashFeatureRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.feature.MovingBlockFeatureRenderer;
import net.minecraft.client.renderer.feature.QuadParticleFeatureRenderer;
import net.minecraft.client.renderer.feature.ShadowFeatureRenderer;
import net.minecraft.client.renderer.feature.ShapeOutlineFeatureRenderer;
import net.minecraft.client.renderer.feature.TextFeatureRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterDebugEntriesEvent;
import net.neoforged.neoforge.client.event.RegisterFeatureRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Session {
    private static Session current;

    private final Consumer<String> out;
    private final Minecraft minecraft;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    /** Each loaded mod's container with its mod bus. */
    public final Map<ModContainer, IEventBus> mods = new LinkedHashMap<>();
    /** The built-in packs the mods' pack finders added, as the pack list offers them. */
    public final List<AddPackFindersEvent.PackFinder> packs = new ArrayList<>();
    private long frame;

    private Session(final Consumer<String> out) {
        this.out = out;
        final FeatureRendererMap renderers = new FeatureRendererMap();
        renderers.put(ShadowFeatureRenderer.TYPE, new ShadowFeatureRenderer());
        renderers.put(FlameFeatureRenderer.TYPE, new FlameFeatureRenderer());
        renderers.put(ModelFeatureRenderer.TYPE, new ModelFeatureRenderer());
        renderers.put(TextFeatureRenderer.TYPE, new TextFeatureRenderer());
        renderers.put(LeashFeatureRenderer.TYPE, new LeashFeatureRenderer());
        renderers.put(ItemFeatureRenderer.TYPE, new ItemFeatureRenderer());
        renderers.put(CustomFeatureRenderer.TYPE, new CustomFeatureRenderer());
        renderers.put(BlockModelFeatureRenderer.TYPE, new BlockModelFeatureRenderer());
        renderers.put(MovingBlockFeatureRenderer.TYPE, new MovingBlockFeatureRenderer());
        renderers.put(QuadParticleFeatureRenderer.TYPE, new QuadParticleFeatureRenderer());
        renderers.put(ShapeOutlineFeatureRenderer.TYPE, new ShapeOutlineFeatureRenderer());
        renderers.put(GizmoFeatureRenderer.TYPE, new GizmoFeatureRenderer());
        this.minecraft = new Minecraft(FMLPaths.GAMEDIR.get().toFile(), renderers);
        minecraft.gui.hud.getChat().listener = text -> out.accept("[chat] " + text);
    }

    /** The host started once per process: the mods are constructed and the player joins an empty level. */
    public static synchronized Session start(final Consumer<String> out) {
        if (current != null) return current;
        current = new Session(out);
        current.loadMods();
        current.login();
        current.minecraft.reloadResourcePacks();
        return current;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    private void loadMods() {
        try {
            final Enumeration<URL> tomls = Session.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) loadMod(tomls.nextElement());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (final Map.Entry<ModContainer, IEventBus> mod : mods.entrySet()) {
            final IEventBus modBus = mod.getValue();
            // Every config of the mod loads here at start-up, whatever its type, unlike NeoForge,
            // which loads server configs only when a world is joined.
            for (final ModConfig config : mod.getKey().getConfigs()) {
                config.load(FMLPaths.CONFIGDIR.get());
                modBus.post(new ModConfigEvent.Loading(config));
            }
            // A pack finder names a folder of the mod's resources that must hold a pack.mcmeta.
            for (final AddPackFindersEvent.PackFinder finder : modBus.post(new AddPackFindersEvent()).finders()) {
                final String meta = finder.packLocation().getPath() + "/pack.mcmeta";
                if (Session.class.getClassLoader().getResource(meta) == null) {
                    throw new IllegalStateException("pack " + finder.packLocation() + " has no " + meta);
                }
                packs.add(finder);
            }
            for (final RenderPipeline pipeline : modBus.post(new RegisterRenderPipelinesEvent()).pipelines()) {
                RenderSystem.getCompiledPipeline(pipeline);
            }
            minecraft.reloadListeners.addAll(modBus.post(new AddClientReloadListenersEvent()).listeners().values());
            modBus.post(new RegisterDebugEntriesEvent(minecraft.debugEntries));
        }
        NeoForge.EVENT_BUS.post(new RegisterFeatureRenderersEvent(minecraft.gameRenderer.featureRenderers()));
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
    }

    /** Constructs the client mod whose id the file names, found by its @Mod annotation beside the file. */
    private void loadMod(final URL toml) throws IOException {
        final Config config;
        try (InputStream in = toml.openStream()) {
            config = new TomlParser().parse(in);
        }
        final List<Config> modList = config.get("mods");
        for (final Config modEntry : modList) {
            final String modId = modEntry.get("modId");
            for (final String className : annotatedClasses(toml, modId)) {
                try {
                    final Class<?> modClass = Class.forName(className);
                    final Mod mod = modClass.getAnnotation(Mod.class);
                    if (mod.dist().length > 0 && !List.of(mod.dist()).contains(Dist.CLIENT)) continue;
                    final ModContainer container = new ModContainer(modId);
                    final IEventBus modBus = BusBuilder.builder().build();
                    mods.put(container, modBus);
                    // Only a public constructor taking exactly an event bus and a container is
                    // found, unlike NeoForge, which also accepts constructors with fewer of these
                    // or a Dist parameter.
                    modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("could not construct mod " + modId, e);
                }
            }
        }
    }

    /** Names of the classes beside the file (in its jar or folder) annotated with @Mod(modId). */
    private static List<String> annotatedClasses(final URL toml, final String modId) throws IOException {
        final List<String> found = new ArrayList<>();
        final String descriptor = "L" + Mod.class.getName().replace('.', '/') + ";";
        final Consumer<byte[]> check = bytes -> new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String name;

            @Override
            public void visit(final int version, final int access, final String name, final String signature,
                    final String superName, final String[] interfaces) {
                this.name = name;
            }

            @Override
            public AnnotationVisitor visitAnnotation(final String desc, final boolean visible) {
                if (!desc.equals(descriptor)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(final String key, final Object value) {
                        if (key.equals("value") && modId.equals(value)) found.add(name.replace('/', '.'));
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = new JarFile(((JarURLConnection) toml.openConnection()).getJarFileURL().getFile())) {
                for (final var entry : jar.stream().filter(e -> e.getName().endsWith(".class")).toList()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        check.accept(in.readAllBytes());
                    }
                }
            }
        } else {
            final Path root = Paths.get(java.net.URI.create(toml.toString())).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (final Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    check.accept(Files.readAllBytes(file));
                }
            }
        }
        return found;
    }

    private void login() {
        final ClientLevel level = new ClientLevel();
        final LocalPlayer player = new LocalPlayer(level, new ClientPacketListener(commands));
        player.setPos(0, 64, 0);
        level.addEntity(player);
        minecraft.level = level;
        minecraft.player = player;
    }

    /** Runs one line of the session language. */
    public void run(final String line) {
        final String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return;
        if (text.startsWith("/")) {
            minecraft.player.connection.sendCommand(text.substring(1));
            return;
        }
        final String[] a = text.split("\\s+");
        final ClientLevel level = minecraft.level;
        switch (a[0]) {
            case "frames" -> {
                final int n = Integer.parseInt(a[1]);
                for (int i = 0; i < n; i++) frame();
                out.accept(frameLine());
            }
            case "wait" -> {
                try {
                    Thread.sleep(Long.parseLong(a[1]));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            case "spawn" -> {
                final EntityType<?> type = EntityType.byString(a[1]).orElseThrow(() -> new IllegalArgumentException("no entity type " + a[1]));
                final Entity entity = type.create(level);
                entity.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                for (int i = 5; i < a.length; i++) {
                    if (a[i].equals("noai") && entity instanceof Mob mob) mob.setNoAi(true);
                    if (a[i].equals("name")) {
                        entity.setCustomName(text.substring(text.indexOf(" name ") + 6));
                        break;
                    }
                }
                level.addEntity(entity);
                out.accept("entity " + entity.getId() + " " + a[1]);
            }
            case "place" -> {
                final BlockEntityType<?> type = BlockEntityType.byString(a[1]).orElseThrow(() -> new IllegalArgumentException("no block entity type " + a[1]));
                final BlockPos pos = pos(a, 2);
                final BlockState state = switch (a[1]) {
                    case "sign" -> Blocks.OAK_SIGN;
                    case "skull" -> Blocks.SKELETON_SKULL;
                    default -> Blocks.CHEST;
                };
                final BlockEntity blockEntity = type.create(pos, state);
                // The block entity is in place when the block's update goes out.
                level.setBlockEntity(blockEntity);
                level.setBlock(pos, state);
                out.accept("block entity " + a[1] + " at " + a[2] + " " + a[3] + " " + a[4]);
            }
            case "move" -> {
                // Applied during the next tick, after the entity's old position was taken, as movement is.
                final Entity entity = level.getEntity(Integer.parseInt(a[1]));
                minecraft.execute(() -> entity.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])));
            }
            case "remove" -> level.removeEntity(Integer.parseInt(a[1]), Entity.RemovalReason.DISCARDED);
            case "block" -> {
                final BlockPos pos = pos(a, 1);
                if (a.length > 4) {
                    level.setBlock(pos, a[4].equals("stone") ? Blocks.STONE : Blocks.AIR);
                } else {
                    level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 3);
                }
            }
            case "packet" -> {
                final ClientPacketListener connection = minecraft.player.connection;
                switch (a[1]) {
                    case "chunk" -> connection.handleLevelChunkWithLight(
                            new ClientboundLevelChunkWithLightPacket(Integer.parseInt(a[2]), Integer.parseInt(a[3])));
                    case "light" -> connection.handleLightUpdatePacket(new ClientboundLightUpdatePacket(
                            Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])));
                    case "blockentity" -> connection.handleBlockEntityData(new ClientboundBlockEntityDataPacket(pos(a, 2)));
                    case "data" -> connection.handleSetEntityData(new ClientboundSetEntityDataPacket(Integer.parseInt(a[2])));
                    case "event" -> connection.handleEntityEvent(new ClientboundEntityEventPacket(Integer.parseInt(a[2]), (byte) 0));
                    case "hurt" -> connection.handleHurtAnimation(new ClientboundHurtAnimationPacket(Integer.parseInt(a[2]), 0f));
                    default -> out.accept("unknown action: " + text);
                }
            }
            case "transparency" -> minecraft.options.improvedTransparency().set(a[1].equals("on"));
            case "mods" -> {
                // As the mods list does: each mod's config screen opened from its factory, over the list.
                final Screen modList = new Screen(Component.literal("Mods"));
                for (final ModContainer container : mods.keySet()) {
                    container.getCustomExtension(IConfigScreenFactory.class).ifPresent(factory -> {
                        if (factory.createScreen(container, modList) instanceof ConfigurationScreen screen) {
                            for (final String l : screen.optionLines()) out.accept("[screen] " + l);
                        }
                    });
                }
            }
            case "light" -> level.setBlockLight(pos(a, 1), Integer.parseInt(a[4]));
            case "tp" -> minecraft.player.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "shaders" -> Iris.getPipelineManager().setShaderPack(a[1].equals("on"));
            case "sodium" -> SodiumWorldRenderer.setActive(a[1].equals("on"));
            case "f3" -> {
                final boolean visible = minecraft.debugEntries.isOverlayVisible();
                minecraft.debugEntries.setOverlayVisible(true);
                for (final String l : minecraft.debugEntries.overlayLines(level)) out.accept("[f3] " + l);
                minecraft.debugEntries.setOverlayVisible(visible);
            }
            case "loading" -> {
                final GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
                new LoadingOverlay().extractRenderState(graphics);
                for (final String l : graphics.recorded()) out.accept("[gui] " + l);
            }
            case "reload" -> minecraft.reloadResourcePacks();
            case "config" -> {
                for (final Map.Entry<ModContainer, IEventBus> mod : mods.entrySet()) {
                    for (final ModConfig config : mod.getKey().getConfigs()) {
                        config.load(FMLPaths.CONFIGDIR.get());
                        mod.getValue().post(new ModConfigEvent.Reloading(config));
                    }
                }
            }
            case "logout" -> {
                NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                minecraft.level = null;
                minecraft.player = null;
            }
            case "login" -> login();
            default -> out.accept("unknown action: " + text);
        }
    }

    private static BlockPos pos(final String[] a, final int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    /** One client frame: a tick, then the frame with its level render. */
    public void frame() {
        frame++;
        RenderSystem.getDevice().clearPasses();
        minecraft.getEntityRenderDispatcher().liveSubmits = 0;
        minecraft.getBlockEntityRenderDispatcher().liveSubmits = 0;
        // Exactly one tick per frame, unlike Minecraft, which runs as many ticks as the elapsed
        // time calls for, which can be none or several.
        minecraft.tick();
        minecraft.renderFrame();
    }

    /** What the last frame drew: live and marker subjects, vanilla quads, other draws, the level target and extra passes. */
    public String frameLine() {
        final int entities = minecraft.gameRenderer.lastLevelState.entityRenderStates.size();
        final int blockEntities = minecraft.gameRenderer.lastLevelState.blockEntityRenderStates.size();
        final int liveEntities = minecraft.getEntityRenderDispatcher().liveSubmits;
        final int liveBlockEntities = minecraft.getBlockEntityRenderDispatcher().liveSubmits;
        final StringBuilder line = new StringBuilder("frame " + frame + ": entities live " + liveEntities + " markers "
                + (entities - liveEntities) + ", block entities live " + liveBlockEntities + " markers "
                + (blockEntities - liveBlockEntities));
        final StringBuilder passes = new StringBuilder();
        for (final RenderPass pass : RenderSystem.getDevice().passes()) {
            if (pass.label().equals("Level")) {
                line.append(", vanilla quads ").append(vanillaQuads(pass)).append(", draws ").append(otherDraws(pass))
                        .append(", level target ").append(pass.colorTarget().texture().width()).append('x')
                        .append(pass.colorTarget().texture().height());
                if (minecraft.gameRenderer.lastOitStage != null) {
                    line.append(", oit draws ").append(minecraft.gameRenderer.lastOitStage.draws);
                }
            } else {
                passes.append(passes.isEmpty() ? ", passes " : ", ").append(pass.label());
                final String draws = otherDraws(pass);
                if (!draws.equals("[]")) passes.append(" draws ").append(draws);
            }
        }
        return line.append(passes).toString();
    }

    private static int vanillaQuads(final RenderPass pass) {
        int quads = 0;
        for (final RenderPass.Draw draw : pass.draws()) if (draw.bufferLabel().startsWith(GameRenderer.STAGED_LABEL)) quads += draw.count() / 6;
        return quads;
    }

    /** Draws not from the frame's own staged buffers, by buffer label: count and quads. */
    private static String otherDraws(final RenderPass pass) {
        final Map<String, int[]> byLabel = new LinkedHashMap<>();
        for (final RenderPass.Draw draw : pass.draws()) {
            if (draw.bufferLabel().startsWith(GameRenderer.STAGED_LABEL) || draw.bufferLabel().equals("none")) continue;
            final int[] c = byLabel.computeIfAbsent(draw.bufferLabel(), k -> new int[2]);
            c[0]++;
            c[1] += draw.count() / 6;
        }
        final List<String> parts = new ArrayList<>();
        byLabel.forEach((label, c) -> parts.add(label + ": " + c[0] + (c[0] == 1 ? " draw, " : " draws, ") + c[1] + " quads"));
        return parts.toString();
    }
}
