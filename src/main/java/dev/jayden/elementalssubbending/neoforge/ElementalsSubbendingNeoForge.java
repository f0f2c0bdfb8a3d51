/*
 * NeoForge entry point for the mod. The constructor registers content and entities on the mod
 * event bus, hooks attribute creation and runs the shared common initializer. On the client it
 * also adds listeners for key mappings, entity renderers and client setup, and registers the
 * config screen. The bus fires these listeners later, and client setup queues the client
 * initializer.
 */
package dev.jayden.elementalssubbending.neoforge;

import dev.jayden.elementalssubbending.ElementalsSubbending;
import dev.jayden.elementalssubbending.client.ElementalsSubbendingClient;
import dev.jayden.elementalssubbending.client.entity.LavaShurikenRenderer;
import dev.jayden.elementalssubbending.client.entity.LionTurtleRenderer;
import dev.jayden.elementalssubbending.content.SubbendingContent;
import dev.jayden.elementalssubbending.entity.LionTurtleEntity;
import dev.jayden.elementalssubbending.entity.SubbendingEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@Mod("elementalssubbending")
public final class ElementalsSubbendingNeoForge {
    public ElementalsSubbendingNeoForge(IEventBus modEventBus, ModContainer modContainer) {
        SubbendingContent.register(modEventBus);
        SubbendingEntities.register(modEventBus);
        modEventBus.addListener(this::onEntityAttributes);
        new ElementalsSubbending().onInitialize();
        // The dist check keeps key mapping, renderer and config screen hooks off a dedicated
        // server, where the client classes are absent.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(this::onRegisterKeyMappings);
            modEventBus.addListener(this::onRegisterEntityRenderers);
            modEventBus.addListener(this::onClientSetup);
            ElementalsSubbendingClient.registerConfigScreen(modContainer);
        }
    }

    private void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        ElementalsSubbendingClient.registerKeyMappings(event);
    }

    private void onRegisterEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // get() runs inside the event, by which point the registered entity types are available.
        event.registerEntityRenderer(SubbendingEntities.LAVA_SHURIKEN.get(), LavaShurikenRenderer::new);
        event.registerEntityRenderer(SubbendingEntities.LION_TURTLE.get(), LionTurtleRenderer::new);
    }

    private void onEntityAttributes(EntityAttributeCreationEvent event) {
        // Supplies the attribute set the lion turtle type is created with, built from
        // LionTurtleEntity's builder.
        event.put(SubbendingEntities.LION_TURTLE.get(), LionTurtleEntity.createAttributes().build());
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the client initializer to the main thread, since setup events for
        // mods run in parallel.
        event.enqueueWork(() -> new ElementalsSubbendingClient().onInitializeClient());
    }
}
