package dev.drarivan.cryolite;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.drarivan.cryolite.core.EntryHolder;
import dev.drarivan.cryolite.core.FrozenEntry;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Session;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The start's host, played from the tests: one session per test JVM (each test class forks its
 * own), in the game directory the JVM starts in. Session lines and log lines are collected.
 */
final class Host {
    static final List<String> OUT = new CopyOnWriteArrayList<>();
    private static Session session;

    private Host() {
    }

    /** Empties the game directory; a test class may then lay files or set properties before start(). */
    static void cleanGameDirectory() {
        for (String dir : new String[] {"config", "devtools", "screenshots"}) {
            Path path = Path.of(dir);
            if (!Files.exists(path)) continue;
            try (Stream<Path> files = Files.walk(path)) {
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    static Session start() {
        if (session == null) {
            PrintStream original = System.out;
            // Log lines go to standard output; they are collected beside the session's lines.
            System.setOut(new PrintStream(new OutputStream() {
                private final StringBuilder line = new StringBuilder();

                @Override
                public void write(int b) {
                    original.write(b);
                    if (b == '\n') {
                        OUT.add(line.toString());
                        line.setLength(0);
                    } else {
                        line.append((char) b);
                    }
                }
            }, true));
            session = Session.start(OUT::add);
        }
        return session;
    }

    static Minecraft mc() {
        return start().minecraft();
    }

    /** Runs session lines and returns what they printed. */
    static List<String> run(String... lines) {
        start();
        int from = OUT.size();
        for (String line : lines) session.run(line);
        return new ArrayList<>(OUT.subList(from, OUT.size()));
    }

    /** Plays n frames and returns the frame line. */
    static String frames(int n) {
        List<String> out = run("frames " + n);
        return out.stream().filter(l -> l.startsWith("frame ")).reduce((a, b) -> b).orElseThrow();
    }

    /** Plays frames 10 ms apart, at most 1000, until a printed line starts with prefix: a result from another thread or a timer. */
    static void framesUntil(String prefix) {
        for (int i = 0; i < 1000 && OUT.stream().noneMatch(l -> l.startsWith(prefix)); i++) run("wait 10", "frames 1");
    }

    /** Starts a new empty level, as after a reconnect: every cache of the mod is dropped. */
    static void newLevel() {
        run("logout", "login");
    }

    static Entity spawn(String line) {
        String printed = run("spawn " + line).getLast();
        return mc().level.getEntity(Integer.parseInt(printed.split(" ")[1]));
    }

    static FrozenEntry entry(Object subject) {
        return ((EntryHolder) subject).cryolite$entry();
    }

    static BlockEntity placed(String type, int x, int y, int z) {
        run("place " + type + " " + x + " " + y + " " + z);
        return mc().level.getBlockEntity(new BlockPos(x, y, z));
    }

    /** Asserts that the frame line holds each part, e.g. ": entities live 0 markers 1,". */
    static void assertFrame(String frameLine, String... parts) {
        for (String part : parts) assertTrue(frameLine.contains(part), () -> "'" + part + "' not in: " + frameLine);
    }
}
