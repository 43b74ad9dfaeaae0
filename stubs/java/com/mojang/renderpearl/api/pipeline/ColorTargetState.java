// Stand-in for the game's colour target state (blend and write mask), reduced to a name.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(String name) {
    public static final ColorTargetState DEFAULT = new ColorTargetState("default");
}
