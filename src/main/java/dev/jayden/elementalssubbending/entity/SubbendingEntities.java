package dev.jayden.elementalssubbending.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SubbendingEntities {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "elementalssubbending");

    public static final DeferredHolder<EntityType<?>, EntityType<LionTurtleEntity>> LION_TURTLE = ENTITY_TYPES.register("lion_turtle",
            () -> EntityType.Builder.of(LionTurtleEntity::new, MobCategory.WATER_CREATURE)
                    .sized(8.0F, 4.0F)
                    .build("lion_turtle"));

    public static final DeferredHolder<EntityType<?>, EntityType<LavaShurikenVisualEntity>> LAVA_SHURIKEN = ENTITY_TYPES.register("lava_shuriken",
            () -> EntityType.Builder.<LavaShurikenVisualEntity>of(LavaShurikenVisualEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .build("lava_shuriken"));

    private SubbendingEntities() {}

    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
