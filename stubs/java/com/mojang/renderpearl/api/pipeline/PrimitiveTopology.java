// Stand-in for the game's primitive topologies.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    QUADS,
    TRIANGLES,
    LINES
}
