// Stand-in for Minecraft's BlockState: a named block that either fills its cube or not.
package net.minecraft.world.level.block.state;

public class BlockState {
    private final boolean solidRender;

    public BlockState(String name, boolean solidRender) {
        this.solidRender = solidRender;
    }

    public boolean isSolidRender() {
        return solidRender;
    }
}
