// Stand-in for Minecraft's Display entities: a shared render state (billboard) and one sub-state per kind.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    private RenderState renderState = new RenderState(BillboardConstraints.FIXED);

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** A new state object on each change, so identity tells whether it changed. */
    public RenderState renderState() {
        return renderState;
    }

    public void setBillboard(BillboardConstraints constraints) {
        this.renderState = new RenderState(constraints);
    }

    public enum BillboardConstraints {
        FIXED,
        CENTER
    }

    public record RenderState(BillboardConstraints billboardConstraints) {
    }

    public static class BlockDisplay extends Display {
        /**
         * These sub-states are fixed here (stone, minecraft:stone, empty text) and nothing changes
         * them, unlike Minecraft, where they follow the entity's synced data.
         */
        private final BlockRenderState blockRenderState = new BlockRenderState(Blocks.STONE);

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public BlockRenderState blockRenderState() {
            return blockRenderState;
        }

        public record BlockRenderState(BlockState blockState) {
        }
    }

    public static class ItemDisplay extends Display {
        private final ItemRenderState itemRenderState = new ItemRenderState("minecraft:stone");

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public ItemRenderState itemRenderState() {
            return itemRenderState;
        }

        public record ItemRenderState(String item) {
        }
    }

    public static class TextDisplay extends Display {
        private TextRenderState textRenderState = new TextRenderState("");

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public TextRenderState textRenderState() {
            return textRenderState;
        }

        public record TextRenderState(String text) {
        }
    }
}
