/*
 * Declares the moon fruit plant block, the moon fruit food item and the lion turtle staff through
 * deferred registers under the elementalssubbending namespace. register attaches both registers to
 * the event bus. The holders resolve only after registration has run, so get must wait until then.
 */
package dev.jayden.elementalssubbending.content;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SubbendingContent {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, "elementalssubbending");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "elementalssubbending");

    /**
     * Copies seagrass behaviour, adds random ticking and emits light at twice the age, so age 3
     * gives level 6.
     */
    public static final DeferredHolder<Block, MoonFruitPlantBlock> MOON_FRUIT_PLANT = BLOCKS.register("moon_fruit_plant",
            () -> new MoonFruitPlantBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SEAGRASS)
                    .randomTicks()
                    .lightLevel(state -> state.getValue(MoonFruitPlantBlock.AGE) * 2)));

    public static final DeferredHolder<Item, Item> MOON_FRUIT = ITEMS.register("moon_fruit",
            () -> new MoonFruitItem(MOON_FRUIT_PLANT.get(), new Item.Properties()
                    .food(new FoodProperties.Builder()
                            .nutrition(3)
                            .saturationModifier(0.5F)
                            .alwaysEdible()
                            .build())));

    public static final DeferredHolder<Item, Item> LION_TURTLE_STAFF = ITEMS.register("lion_turtle_staff",
            () -> new LionTurtleStaffItem(new Item.Properties().stacksTo(1)));

    private SubbendingContent() {}

    /**
     * Must be called with the mod bus before registry events fire, or none of these entries exist.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
    }
}
