// Stand-in for the game's index element types.
package com.mojang.renderpearl.api.pipeline;

public enum IndexType {
    INT
}
