// Stand-in for the game's texture address (wrap) modes.
package com.mojang.renderpearl.api.textures;

public enum AddressMode {
    CLAMP_TO_EDGE
}
