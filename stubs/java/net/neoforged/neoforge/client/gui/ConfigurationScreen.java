// Stand-in for NeoForge's ConfigurationScreen: lists a mod's config values with their translated titles.
package net.neoforged.neoforge.client.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;

    /**
     * This stub ignores the parent screen, unlike NeoForge, whose configuration screen returns to
     * that parent when it is closed.
     */
    public ConfigurationScreen(ModContainer container, @Nullable Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.container = container;
    }

    /** One line per config value: its translated title, " = ", and its current value. */
    public List<String> optionLines() {
        // Titles come only from the mod's bundled en_us.json here, unlike NeoForge, which uses the
        // game's current language.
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

    @SuppressWarnings("unchecked")
    private static Map<String, String> readLang(String resource) {
        try (InputStream in = ConfigurationScreen.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return Map.of();
            }
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + resource, e);
        }
    }
}
