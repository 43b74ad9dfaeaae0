// Stand-in for Minecraft's GUI: the open screen and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public class Gui {
    public final Hud hud = new Hud();
    private @Nullable Screen screen;

    public void setScreen(final @Nullable Screen screen) {
        this.screen = screen;
    }
}
