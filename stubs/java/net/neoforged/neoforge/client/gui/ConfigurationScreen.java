// Stand-in for NeoForge's ConfigurationScreen: lists a mod's config values with their translated titles.
package net.neoforged.neoforge.client.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final @Nullable Screen parent;

    public ConfigurationScreen(ModContainer container, @Nullable Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.container = container;
        this.parent = parent;
    }

    public @Nullable Screen getParent() {
        return parent;
    }

    /** One line per config value: its translated title, " = ", and its current value. */
    public List<String> optionLines() {
        Map<String, String> lang = readLang("assets/" + container.getModId() + "/lang/en_us.json");
        List<String> lines = new ArrayList<>();
        for (ModConfig config : container.getConfigs()) {
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                String key = value.getTranslation();
                String title = key == null ? value.getPath() : lang.getOrDefault(key, key);
                String current;
                try {
                    current = String.valueOf(value.get());
                } catch (IllegalStateException notLoaded) {
                    current = "(not loaded)";
                }
                lines.add(title + " = " + current);
            }
        }
        return lines;
    }

    private static Map<String, String> readLang(String resource) {
        try (InputStream in = ConfigurationScreen.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return Map.of();
            }
            return new FlatJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), resource).readObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + resource, e);
        }
    }

    /** Reads a flat JSON object whose values are all strings, as lang files are. */
    private static final class FlatJson {
        private final String text;
        private final String name;
        private int pos;

        FlatJson(String text, String name) {
            this.text = text;
            this.name = name;
        }

        Map<String, String> readObject() {
            Map<String, String> map = new HashMap<>();
            expect('{');
            if (peek() == '}') {
                pos++;
                return map;
            }
            while (true) {
                String key = readString();
                expect(':');
                map.put(key, readString());
                char c = next();
                if (c == '}') {
                    return map;
                }
                if (c != ',') {
                    throw error("expected ',' or '}'");
                }
            }
        }

        private String readString() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw error("unterminated string");
                }
                char c = text.charAt(pos++);
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char esc = pos < text.length() ? text.charAt(pos++) : '?';
                switch (esc) {
                    case '"', '\\', '/' -> out.append(esc);
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'r' -> out.append('\r');
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case 'u' -> {
                        if (pos + 4 > text.length()) {
                            throw error("short \\u escape");
                        }
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                    }
                    default -> throw error("unknown escape \\" + esc);
                }
            }
        }

        private void expect(char wanted) {
            if (next() != wanted) {
                throw error("expected '" + wanted + "'");
            }
        }

        private char next() {
            char c = peek();
            pos++;
            return c;
        }

        private char peek() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            if (pos >= text.length()) {
                throw error("unexpected end");
            }
            return text.charAt(pos);
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(name + " is not a flat string object: " + what + " at character " + pos);
        }
    }
}
