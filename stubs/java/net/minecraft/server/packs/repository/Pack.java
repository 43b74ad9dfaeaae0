// Stand-in for Minecraft's Pack: here only its Position (where a pack goes in the pack order).
package net.minecraft.server.packs.repository;

public final class Pack {
    private Pack() {
    }

    public enum Position {
        TOP
    }
}
