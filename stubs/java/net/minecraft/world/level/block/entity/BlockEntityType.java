// Stand-in for Minecraft's BlockEntityType: a registered block entity kind with its factory.
package net.minecraft.world.level.block.entity;

import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", ChestBlockEntity::new);
    public static final BlockEntityType<SignBlockEntity> SIGN = register("sign", SignBlockEntity::new);
    public static final BlockEntityType<SkullBlockEntity> SKULL = register("skull", SkullBlockEntity::new);

    private final BiFunction<BlockPos, BlockState, T> factory;

    /**
     * This stub's type keeps only its factory and no set of valid blocks, so it accepts every
     * block state, unlike Minecraft's, which checks the state's block against that set.
     */
    private BlockEntityType(BiFunction<BlockPos, BlockState, T> factory) {
        this.factory = factory;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String path,
            BiFunction<BlockPos, BlockState, T> factory) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("minecraft", path),
            new BlockEntityType<>(factory));
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.apply(pos, state);
    }

    /** Accepts "chest" or "minecraft:chest". */
    public static Optional<BlockEntityType<?>> byString(String name) {
        Identifier id = name.contains(":") ? Identifier.parse(name) : Identifier.fromNamespaceAndPath("minecraft", name);
        return Optional.ofNullable(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id));
    }
}
