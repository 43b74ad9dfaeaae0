/*
 * Drives scripted measurements from a text file when the cryolite.devtools system property is
 * true. Each client tick first closes a running FPS measurement. It then moves the non-blank lines
 * of devtools/cmd.txt into a queue and deletes the file. Finally it runs queued commands until a
 * wait or a measure holds the rest back. A render-frame listener counts frames and records the
 * gaps between them while a measurement runs, and all of this state is static and shared by the
 * tick handler, the frame listener and run.
 */
package dev.drarivan.cryolite.dev;

import dev.drarivan.cryolite.core.Cryolite;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.InactivityFpsLimit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Interner Dev-Schalter für automatisierte Messungen. Zeilen in devtools/cmd.txt
 * werden jeden Tick eingelesen, die Datei gelöscht und die Befehle der Reihe nach
 * ausgeführt: Befehle an den Server, Blickrichtung, FPS messen, Screenshots u.a.
 * Leerzeilen werden übersprungen; {@code wait} verzögert den nächsten Befehl.
 *
 * <p>Nur aktiv, wenn {@code -Dcryolite.devtools} gesetzt ist.
 */
public final class CryoliteDevTools {
    private static final Path COMMANDS = Path.of("devtools", "cmd.txt");

    private static final ArrayDeque<String> queue = new ArrayDeque<>();
    /**
     * Wall-clock milliseconds before which no queued command runs; 0 lets commands run at once.
     */
    private static long waitUntil = 0;
    /**
     * Millisecond end time of the running measurement, or 0 when none runs; nonzero also blocks
     * the queue and turns on frame recording.
     */
    private static long measureUntil = 0;
    private static long measureFrames = 0;
    private static long measureStart = 0;
    private static int lastFrameCount = 0;
    /**
     * Nanosecond gaps between consecutive frames of the current measurement; sorted in place when
     * the measurement ends.
     */
    private static final ArrayList<Long> frameTimes = new ArrayList<>();
    /**
     * 0 marks that the next frame only sets a start point, so n recorded frames give n-1 gaps.
     */
    private static long lastFrameNanos = 0;

    private CryoliteDevTools() {
    }

    public static void register() {
        // Without the property nothing is registered and the file is never read.
        if (!Boolean.getBoolean("cryolite.devtools")) {
            return;
        }
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> tick());
        NeoForge.EVENT_BUS.addListener(RenderFrameEvent.Post.class, e -> {
            if (measureUntil != 0) {
                measureFrames++;
                long t = System.nanoTime();
                if (lastFrameNanos != 0) {
                    frameTimes.add(t - lastFrameNanos);
                }
                lastFrameNanos = t;
            }
        });
        Cryolite.LOG.info("[DEVTOOLS] aktiv, Befehle aus {}", COMMANDS.toAbsolutePath());
    }

    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        long now = System.currentTimeMillis();

        // Checked before the file is read, so a finished measurement is logged and the queue
        // unblocked in the same tick.
        if (measureUntil != 0 && now >= measureUntil) {
            // Average FPS over the real elapsed time, e.g. 600 frames over 5.0 s logs fps=120.0.
            double seconds = (now - measureStart) / 1000.0;
            Cryolite.LOG.info("[DEVTOOLS] measure fps={} ({} Bilder in {} s)",
                    String.format("%.1f", measureFrames / seconds), measureFrames, String.format("%.1f", seconds));
            if (!frameTimes.isEmpty()) {
                // Ascending order puts the slowest frames at the end and the median at index n/2.
                java.util.Collections.sort(frameTimes);
                int n = frameTimes.size();
                // 1%-Low: mittlere FPS der langsamsten 1 % der Frames
                int k = Math.max(1, n / 100);
                double slowSum = 0;
                // For 250 gaps k is 2, so the two longest are averaged: 20 ms and 30 ms give 1e9 /
                // 25e6 = 40.0. Below 200 gaps k is 1, so only the slowest frame counts.
                for (int i = n - k; i < n; i++) slowSum += frameTimes.get(i);
                Cryolite.LOG.info("[DEVTOOLS] frametimes low1={} maxms={} medianms={}",
                        String.format("%.1f", 1e9 / (slowSum / k)),
                        String.format("%.1f", frameTimes.get(n - 1) / 1e6),
                        String.format("%.2f", frameTimes.get(n / 2) / 1e6));
            }
            // Clearing the end time stops frame recording and lets queued commands run again
            // below.
            measureUntil = 0;
        }

        if (Files.exists(COMMANDS)) {
            try {
                List<String> lines = Files.readAllLines(COMMANDS, StandardCharsets.UTF_8);
                // The file is deleted before its lines are queued, so each file is consumed once;
                // if reading or deleting throws, none of its lines are queued.
                Files.delete(COMMANDS);
                for (String line : lines) {
                    if (!line.isBlank()) {
                        queue.add(line.trim());
                    }
                }
            } catch (IOException ex) {
                Cryolite.LOG.warn("[DEVTOOLS] cmd.txt nicht lesbar", ex);
            }
        }

        // Runs as many commands as allowed in one tick; a wait moves waitUntil past now and a
        // measure sets measureUntil, and either one ends the loop until a later tick.
        while (!queue.isEmpty() && now >= waitUntil && measureUntil == 0) {
            run(mc, queue.poll(), now);
        }
    }

    /**
     * Splits the line into a command word and an argument, which is empty if absent. Any exception
     * is logged and the command is lost, since it was already taken from the queue.
     */
    private static void run(Minecraft mc, String line, long now) {
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        try {
            switch (parts[0]) {
                // Seconds as a float, e.g. wait 1.5 sets waitUntil to now + 1500.
                case "wait" -> waitUntil = now + (long) (Float.parseFloat(arg) * 1000);
                case "cmd" -> { if (mc.player != null) mc.player.connection.sendCommand(arg); }
                case "look" -> {
                    // Expects two numbers: the first sets Y rotation, the second X rotation.
                    // Without a player nothing changes.
                    String[] a = arg.split(" ");
                    if (mc.player != null) {
                        mc.player.setYRot(Float.parseFloat(a[0]));
                        mc.player.setXRot(Float.parseFloat(a[1]));
                    }
                }
                // Sets the frame limit and turns off vsync. Inactivity throttling then applies
                // only when minimized, focus loss no longer pauses, and any open screen is closed.
                case "uncap" -> {
                    mc.options.framerateLimit().set(260);
                    mc.options.enableVsync().set(false);
                    mc.options.inactivityFpsLimit().set(InactivityFpsLimit.MINIMIZED);
                    mc.options.pauseOnLostFocus = false;
                    mc.gui.setScreen(null);
                }
                case "measure" -> {
                    measureStart = now;
                    // All recording state is reset here; the result is logged on the first tick at
                    // or after the end time.
                    measureUntil = now + (long) (Float.parseFloat(arg) * 1000);
                    measureFrames = 0;
                    frameTimes.clear();
                    lastFrameNanos = 0;
                }
                // Writes arg.png from the main render target; the log line comes from the
                // screenshot callback.
                case "shot" -> Screenshot.grab(mc.gameDirectory, arg + ".png", mc.gameRenderer.mainRenderTarget(), 1, msg -> Cryolite.LOG.info("[DEVTOOLS] shot {}", arg));
                // Only the arguments apply and clear set one of the two flags; any other argument
                // sets neither.
                case "occl" -> Cryolite.LOG.info("[DEVTOOLS] occl {}", Cryolite.occlusionProbe(mc.gameRenderer.mainCamera().position(), arg.equals("apply"), arg.equals("clear")));
                case "fast" -> {
                    if (arg.equals("on")) {
                        Cryolite.NULL_COUNT.clear();
                        Cryolite.countNull = true;
                    } else {
                        Cryolite.countNull = false;
                        // Any argument other than on stops counting and logs the 25 keys with the
                        // highest first counter, highest first.
                        Cryolite.NULL_COUNT.entrySet().stream()
                                .sorted((a, b) -> b.getValue()[0] - a.getValue()[0]).limit(25)
                                .forEach(e -> Cryolite.LOG.info("[DEVTOOLS] fast {} x{}", e.getKey(), e.getValue()[0]));
                    }
                }
                case "chunks" -> mc.levelExtractor.allChanged();
                case "resreload" -> mc.reloadResourcePacks().thenRun(() -> Cryolite.LOG.info("[DEVTOOLS] resreload fertig"));
                // Any argument except off shows the debug overlay.
                case "f3" -> mc.debugEntries.setOverlayVisible(!arg.equals("off"));
                case "hud" -> {
                    boolean hide = arg.equals("off");
                    // Toggles only when the state differs from the wanted one, so repeating the
                    // command changes nothing; any argument except off shows the HUD.
                    if (mc.gui.hud.isHidden() != hide) {
                        mc.gui.hud.toggle();
                    }
                    if (hide) {
                        mc.gui.hud.getChat().clearMessages(false);
                    }
                }
                default -> Cryolite.LOG.warn("[DEVTOOLS] unbekannt: {}", line);
            }
        } catch (Exception ex) {
            Cryolite.LOG.warn("[DEVTOOLS] Fehler bei '{}'", line, ex);
        }
    }
}
