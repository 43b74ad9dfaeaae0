// Stand-in for Minecraft's EntityTypes: the entity kinds the stand-in world can hold.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("armor_stand", 0.5f, 1.975f, ArmorStand::new);
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", 0.6f, 1.95f, Zombie::new);
    public static final EntityType<ItemFrame> ITEM_FRAME = new EntityType<>("item_frame", 0.5f, 0.5f, ItemFrame::new);
    /**
     * The display and interaction kinds are 1 by 1 here; Minecraft registers them as 0 by 0.
     */
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY =
        new EntityType<>("block_display", 1.0f, 1.0f, Display.BlockDisplay::new);
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY =
        new EntityType<>("text_display", 1.0f, 1.0f, Display.TextDisplay::new);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY =
        new EntityType<>("item_display", 1.0f, 1.0f, Display.ItemDisplay::new);
    public static final EntityType<Interaction> INTERACTION = new EntityType<>("interaction", 1.0f, 1.0f, Interaction::new);
    public static final EntityType<Marker> MARKER = new EntityType<>("marker", 0.0f, 0.0f, Marker::new);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", 0.6f, 1.8f, Player::new);

    static final List<EntityType<?>> ALL = List.of(ARMOR_STAND, ZOMBIE, ITEM_FRAME, BLOCK_DISPLAY, TEXT_DISPLAY,
        ITEM_DISPLAY, INTERACTION, MARKER, PLAYER);

    private EntityTypes() {
    }
}
