// Stand-in for Minecraft: DefaultAttributes, the attribute suppliers per entity type (filled by EntityAttributeCreationEvent), written for this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        // Only these five vanilla types are listed, without the mob attributes Minecraft adds.
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.COD, LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 3.0).build());
        SUPPLIERS.put(EntityType.SALMON, LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 3.0).build());
        SUPPLIERS.put(EntityType.DOLPHIN, LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 10.0).build());
        SUPPLIERS.put(EntityType.TURTLE, LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 30.0).build());
    }

    private DefaultAttributes() {
    }

    /** Host machinery: EntityAttributeCreationEvent.put stores a mod entity's supplier here. */
    public static synchronized void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** The type's supplier, or null when none was given (LivingEntity then uses the living defaults). */
    public static synchronized AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }
}
