// Stand-in for the game's launcher: starts the host with the mod loaded and plays the session
// typed on standard input (one action a line), printing what each action shows.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {
    private Main() {
    }

    public static void main(final String[] args) throws Exception {
        final Session session = Session.start(System.out::println);
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            session.run(line);
        }
        System.exit(0);
    }
}
