// Stand-in for FML's ModConfig: one config file of a mod, read and written as TOML with night-config.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return container.getModId() + "-" + type.extension() + ".toml";
    }

    /**
     * Reads the file in configDir (writing it with every default first when it is absent) and
     * gives each value to the spec. A missing or mistyped value falls back to its default and is
     * written back.
     */
    public void load(Path configDir) {
        // NeoForge posts ModConfigEvent.Loading to the mod once a config is loaded and posts
        // Reloading when the file changes later; this stub only reads and rewrites the file and
        // posts no event.
        Path file = configDir.resolve(getFileName());
        try {
            Files.createDirectories(configDir);
            CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    new TomlParser().parse(reader, data, ParsingMode.REPLACE);
                }
            }
            boolean rewrite = !Files.exists(file);
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                if (!value.accept(data.get(value.getPath()))) {
                    data.set(value.getPath(), value.getDefault());
                    rewrite = true;
                }
                if (!value.getComment().isEmpty()) {
                    data.setComment(value.getPath(), " " + value.getComment().replace("\n", "\n "));
                }
            }
            if (rewrite) {
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    new TomlWriter().write(data, writer);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load config file " + file, e);
        }
    }

    public enum Type {
        CLIENT("client");

        private final String extension;

        Type(String extension) {
            this.extension = extension;
        }

        public String extension() {
            return extension;
        }
    }
}
