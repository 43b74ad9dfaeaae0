// Stand-in for Minecraft's ResolvableProfile: a player profile known by name.
package net.minecraft.world.item.component;

public record ResolvableProfile(String name) {
}
