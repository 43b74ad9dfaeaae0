// Stand-in for Minecraft's EntityType: an entity kind with its id, box size and factory.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public final String id;
    public final float width;
    public final float height;
    private final EntityFactory<T> factory;

    public EntityType(String id, float width, float height, EntityFactory<T> factory) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public String toShortString() {
        return id;
    }

    public static Identifier getKey(EntityType<?> type) {
        return Identifier.fromNamespaceAndPath("minecraft", type.id);
    }

    /** Accepts "armor_stand" or "minecraft:armor_stand". */
    public static Optional<EntityType<?>> byString(String name) {
        // Only the minecraft namespace is understood here, whereas Minecraft parses any identifier
        // and looks it up in its entity type registry.
        String path = name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name;
        for (EntityType<?> type : EntityTypes.ALL) {
            if (type.id.equals(path)) return Optional.of(type);
        }
        return Optional.empty();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
