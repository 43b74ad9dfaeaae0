// Stand-in for Minecraft's client: the pieces the mod reaches, the task queue, one tick and one
// frame of the game loop, and the resource reload.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.debug.DebugScreenEntryList;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelExtractor;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.feature.FeatureRendererMap;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final File gameDirectory;
    public final Font font = new Font();
    public final LevelExtractor levelExtractor = new LevelExtractor();
    public final DebugScreenEntryList debugEntries = new DebugScreenEntryList();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public final GameRenderer gameRenderer;
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final PlayerSkinRenderCache playerSkinRenderCache = new PlayerSkinRenderCache();
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final AtlasManager atlasManager = new AtlasManager();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Reload listeners in the order they were registered. */
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();

    public Minecraft(final File gameDirectory, final FeatureRendererMap featureRenderers) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.gameRenderer = new GameRenderer(this, 854, 480, featureRenderers);
    }

    public static @Nullable Minecraft getInstance() {
        return instance;
    }

    public void execute(final Runnable task) {
        tasks.add(task);
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public PlayerSkinRenderCache playerSkinRenderCache() {
        return playerSkinRenderCache;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    /** Every registered reload listener runs against the class-path resources. */
    public CompletableFuture<Void> reloadResourcePacks() {
        final ResourceManager resources = new ResourceManager();
        for (final ResourceManagerReloadListener listener : reloadListeners) listener.onResourceManagerReload(resources);
        // The future is already complete and every listener has run on the calling thread, unlike
        // Minecraft, whose reload runs in stages in the background and completes its future later.
        return CompletableFuture.completedFuture(null);
    }

    /** One client tick: the level and the skin cache advance, queued tasks run, then the tick event. */
    public void tick() {
        if (level != null) level.tick();
        playerSkinRenderCache.tick();
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        // Only the Post event goes out; NeoForge also posts ClientTickEvent.Pre before the tick's
        // work.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: the frame events around the level render. */
    public void renderFrame() {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        gameRenderer.renderLevel(deltaTracker);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
    }
}
