/*
 * Client-only mod entry point that wires Cryolite into the game: it registers the client config
 * and its screen, resource reload and pack hooks, the EASU and RCAS render pipelines, an F3 debug
 * entry, per-frame and logout hooks, and a client command tree. Config load and reload events pass
 * through applyConfig, which changes the enabled flag only when the result differs. On the first
 * client tick, showDebugLineOnce may switch on the F3 line and writes a marker file so this
 * happens once per game directory. The command handlers set fields on Cryolite, WorkTimer and
 * RenderScale or report their state in chat and the log.
 */
package dev.drarivan.cryolite;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.drarivan.cryolite.core.Cryolite;
import dev.drarivan.cryolite.core.CryoliteConfig;
import dev.drarivan.cryolite.core.WorkTimer;
import dev.drarivan.cryolite.dev.CryoliteDevTools;
import dev.drarivan.cryolite.render.FrozenFeatureRenderer;
import dev.drarivan.cryolite.render.FrozenSubmit;
import dev.drarivan.cryolite.scale.RenderScale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenDisplayer;
import net.minecraft.client.gui.components.debug.DebugScreenEntry;
import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.client.gui.components.debug.DebugScreenProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterDebugEntriesEvent;
import net.neoforged.neoforge.client.event.RegisterFeatureRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.jspecify.annotations.Nullable;

@Mod(value = "cryolite", dist = Dist.CLIENT)
public final class CryoliteMod {

    /**
     * Set on the first client tick so the marker-file check in showDebugLineOnce runs at most once
     * per session, even though the tick listener stays registered.
     */
    private static boolean debugLineChecked;

    /**
     * Mod-bus listeners cover setup-time events (config, reload listeners, pack finders,
     * pipelines, debug entries), while game-bus listeners cover ticks, frames, logout, feature
     * renderers and commands.
     */
    public CryoliteMod(final IEventBus modBus, final ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, CryoliteConfig.SPEC);
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // Loading and Reloading share one handler, so an edited config file is applied the same
        // way as the initial load.
        modBus.addListener(ModConfigEvent.Loading.class, e -> applyConfig());
        modBus.addListener(ModConfigEvent.Reloading.class, e -> applyConfig());

        // Every client resource reload calls Cryolite.onResourcesReloaded under the id
        // cryolite:caches.
        modBus.addListener(AddClientReloadListenersEvent.class, e -> e.addListener(
                Identifier.fromNamespaceAndPath("cryolite", "caches"),
                (ResourceManagerReloadListener) resourceManager -> Cryolite.onResourcesReloaded()));

        // Adds the built-in client resource pack found under resourcepacks/cryolite_fog and places
        // it at the top of the pack order.
        modBus.addListener(AddPackFindersEvent.class, e -> e.addPackFinders(
                Identifier.fromNamespaceAndPath("cryolite", "resourcepacks/cryolite_fog"),
                PackType.CLIENT_RESOURCES,
                Component.literal("Cryolite fog"),
                PackSource.BUILT_IN,
                true,
                Pack.Position.TOP));

        modBus.addListener(RegisterRenderPipelinesEvent.class, e -> {
            e.registerPipeline(RenderScale.EASU);
            e.registerPipeline(RenderScale.RCAS);
        });
        // The entry and both profile inclusions use the same cryolite:stats id that
        // showDebugLineOnce looks up, so the id must stay in sync in both places.
        modBus.addListener(RegisterDebugEntriesEvent.class, e -> {
            Identifier id = Identifier.fromNamespaceAndPath("cryolite", "stats");
            e.register(id, new DebugScreenEntry() {
                @Override
                public void display(
                        final DebugScreenDisplayer displayer,
                        @Nullable final Level level,
                        @Nullable final LevelChunk clientChunk,
                        @Nullable final LevelChunk serverChunk) {
                    displayer.addToGroup(id, Cryolite.debugLines());
                }

                @Override
                public boolean isAllowed(final boolean reducedDebugInfo) {
                    return true;
                }
            });
            e.includeInProfile(id, DebugScreenProfile.DEFAULT, DebugScreenEntryStatus.IN_OVERLAY);
            e.includeInProfile(id, DebugScreenProfile.PERFORMANCE, DebugScreenEntryStatus.IN_OVERLAY);
        });
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> showDebugLineOnce());
        NeoForge.EVENT_BUS.addListener(
                RegisterFeatureRenderersEvent.class,
                e -> e.register(FrozenSubmit.TYPE, new FrozenFeatureRenderer()));
        // Cryolite.beginFrame runs before each rendered frame.
        NeoForge.EVENT_BUS.addListener(RenderFrameEvent.Pre.class, e -> Cryolite.beginFrame());
        // Leaving a server clears Cryolite state by calling reset with null.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> Cryolite.reset(null));
        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class, e -> e.getDispatcher()
                .register(literal("cryolite")
                        .then(literal("on").executes(c -> toggle(c.getSource(), true)))
                        .then(literal("off").executes(c -> toggle(c.getSource(), false)))
                        .then(literal("scale")
                                .then(literal("off").executes(c -> setScale(c.getSource(), 1.0)))
                                .then(argument("factor", DoubleArgumentType.doubleArg(1.0, 3.0))
                                        .executes(c -> setScale(
                                                c.getSource(), DoubleArgumentType.getDouble(c, "factor")))))
                        .then(literal("debug")
                                .then(literal("budget").then(argument(
                                                "percent", IntegerArgumentType.integer(1, 50))
                                        .executes(c -> {
                                            // Converts the percent to a fraction, so "debug budget
                                            // 25" sets budgetShare to 0.25; the argument limits
                                            // keep it between 0.01 and 0.5.
                                            WorkTimer.budgetShare =
                                                    IntegerArgumentType.getInteger(c, "percent") / 100.0;
                                            return 1;
                                        })))
                                .then(literal("sort")
                                        .then(literal("on").executes(c -> {
                                            // "sort on" clears the debugNoSort flag and "sort off"
                                            // sets it, so the flag names the opposite of the
                                            // command word.
                                            Cryolite.debugNoSort = false;
                                            return 1;
                                        }))
                                        .then(literal("off").executes(c -> {
                                            Cryolite.debugNoSort = true;
                                            return 1;
                                        }))))
                        .then(literal("live").executes(c -> {
                            // The command returns at once; the result is read about 300 ms later
                            // by a separate named thread that hands the read back to the client
                            // thread through Minecraft.execute.
                            Cryolite.requestLive();
                            // wait briefly off-thread, then report the result on the client thread
                            new Thread(
                                            () -> {
                                                try {
                                                    // An interrupt only shortens the wait; the result is
                                                    // still read and reported.
                                                    Thread.sleep(300);
                                                } catch (
                                                        InterruptedException ignored) {
                                                }
                                                Minecraft.getInstance().execute(() -> {
                                                    String live = Cryolite.live();
                                                    Cryolite.LOG.info("[CRYOLITE] live {}", live);
                                                    // The player can be gone by the time the task runs,
                                                    // so the chat message is skipped then and only the
                                                    // log line remains.
                                                    if (Minecraft.getInstance().player
                                                            != null) {
                                                        Minecraft.getInstance().player.sendSystemMessage(
                                                                Component.literal("Cryolite live: " + live));
                                                    }
                                                });
                                            },
                                            "Cryolite live")
                                    .start();
                            return 1;
                        }))
                        .then(literal("types").executes(c -> {
                            // Computed once and reused for both the log and the chat message, so
                            // both show the same text.
                            String s = Cryolite.typeBreakdown();
                            Cryolite.LOG.info("[CRYOLITE] types {}", s);
                            c.getSource().sendSuccess(() -> Component.literal(s), false);
                            return 1;
                        }))
                        .then(literal("stats").executes(c -> {
                            String s = Cryolite.stats();
                            Cryolite.LOG.info("[CRYOLITE] stats {}", s);
                            c.getSource().sendSuccess(() -> Component.literal("Cryolite: " + s), false);
                            return 1;
                        }))));
        CryoliteDevTools.register();

        // Reports Cryolite.enabled as it stands when the constructor finishes.
        Cryolite.LOG.info("Cryolite loaded ({})", Cryolite.enabled ? "enabled" : "disabled by -Dcryolite.disable");
    }

    /**
     * Enabled only when the config flag is true and the system property cryolite.disable is not
     * "true"; for example, config true with -Dcryolite.disable=true gives off. An unchanged result
     * returns early, so a reload that changes nothing has no effect. Without a Minecraft instance
     * the field is written directly; otherwise the change goes through setEnabled on the client
     * thread.
     */
    private static void applyConfig() {
        boolean on = CryoliteConfig.ENABLED.get() && !Boolean.getBoolean("cryolite.disable");
        if (on == Cryolite.enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            Cryolite.enabled = on;
        } else {
            mc.execute(() -> Cryolite.setEnabled(on));
        }
    }

    /**
     * Called from every client tick but does its work only on the first one.
     */
    private static void showDebugLineOnce() {
        if (debugLineChecked) return;
        debugLineChecked = true;
        Minecraft mc = Minecraft.getInstance();
        java.nio.file.Path marker = mc.gameDirectory.toPath().resolve("config").resolve("cryolite-f3-line-enabled");
        // The marker persists across launches, so once written the F3 line is never forced on
        // again until the file is deleted.
        if (java.nio.file.Files.exists(marker)) return;
        Identifier id = Identifier.fromNamespaceAndPath("cryolite", "stats");
        // Only the NEVER status is overridden; a player's other choice for the entry is left
        // alone.
        if (mc.debugEntries.getStatus(id) == DebugScreenEntryStatus.NEVER) {
            mc.debugEntries.setStatus(id, DebugScreenEntryStatus.IN_OVERLAY);
        }
        // The marker is written whether or not the status was changed, and a failed write is only
        // logged; the flag still stops retries this session.
        try {
            java.nio.file.Files.createDirectories(marker.getParent());
            java.nio.file.Files.writeString(
                    marker, "The Cryolite F3 line was switched on once. Delete this file to do it again.\n");
        } catch (java.io.IOException ex) {
            Cryolite.LOG.warn("could not write {}", marker, ex);
        }
    }

    /**
     * Stores the factor before anything else; factors at or below 1.0001 count as off, so 1.0 and
     * values a rounding step above it close RenderScale on the client thread. For example, 1.5
     * keeps scaling and replies with 1.5x and a table mapping factors to FSR 1 quality modes.
     */
    private static int setScale(final CommandSourceStack source, final double factor) {
        RenderScale.scale = factor;
        if (factor <= 1.0001) Minecraft.getInstance().execute(RenderScale::close);
        Cryolite.LOG.info("[CRYOLITE] render scale {}", factor);
        source.sendSuccess(
                () -> Component.literal(
                        factor <= 1.0001
                                ? "Cryolite Renderskalierung aus"
                                : "Cryolite Renderskalierung "
                                        + factor
                                        + "x (FSR 1: 1.3 Ultra-Qualitaet, 1.5 Qualitaet, 1.7 Ausgewogen, 2.0"
                                        + " Leistung)"),
                false);
        return 1;
    }

    /**
     * Calls setEnabled directly with the chosen value and does not change the config value that
     * applyConfig reads.
     */
    private static int toggle(final CommandSourceStack source, final boolean on) {
        Cryolite.setEnabled(on);
        Cryolite.LOG.info("[CRYOLITE] enabled={}", on);
        source.sendSuccess(() -> Component.literal("Cryolite " + (on ? "an" : "aus")), false);
        return 1;
    }
}
