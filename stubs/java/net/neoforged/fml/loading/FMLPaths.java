// Stand-in for FML's FMLPaths: the game directory (working directory) and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path gameDir = Path.of("").toAbsolutePath();
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }
}
