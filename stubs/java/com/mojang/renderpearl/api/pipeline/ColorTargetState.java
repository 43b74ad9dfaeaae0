// Stand-in for the game's colour target state (blend and write mask), with nothing in it.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState() {
    public static final ColorTargetState DEFAULT = new ColorTargetState();
}
