// Stand-in for the game's GPU texture formats: only the two the mod and its targets use.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM,
    D32_FLOAT
}
