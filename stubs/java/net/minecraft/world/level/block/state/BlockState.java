// Stand-in for Minecraft's BlockState: a named block that either fills its cube or not.
package net.minecraft.world.level.block.state;

public class BlockState {
    private final String name;
    private final boolean solidRender;

    public BlockState(String name, boolean solidRender) {
        this.name = name;
        this.solidRender = solidRender;
    }

    public String name() {
        return name;
    }

    public boolean isSolidRender() {
        return solidRender;
    }

    @Override
    public String toString() {
        return name;
    }
}
