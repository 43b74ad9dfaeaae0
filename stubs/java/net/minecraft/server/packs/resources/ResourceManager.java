// Stand-in for Minecraft's ResourceManager: opens assets/<namespace>/<path> from the class path.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    public Optional<InputStream> open(Identifier id) {
        String name = "assets/" + id.getNamespace() + "/" + id.getPath();
        return Optional.ofNullable(ResourceManager.class.getClassLoader().getResourceAsStream(name));
    }
}
