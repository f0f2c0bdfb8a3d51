/*
 * Spawns a lava shuriken visual and a lion turtle on a booted client and sets the turtle moving
 * with its island attached. It then renders a frame and checks that each entity gets its own
 * GeckoLib renderer whose model, texture and animation files exist on the classpath. The turtle
 * setup order matters: Moon Fruit interaction first, then the staff. After that the turtle must be
 * moving and carrying shell blocks before the tick renders. Each animation controller's current
 * first-stage animation name must appear, quoted, in that entity's animation JSON text.
 */
package dev.jayden.elementalssubbending.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.client.entity.LavaShurikenRenderer;
import dev.jayden.elementalssubbending.client.entity.LionTurtleRenderer;
import dev.jayden.elementalssubbending.content.SubbendingContent;
import dev.jayden.elementalssubbending.entity.LavaShurikenVisualEntity;
import dev.jayden.elementalssubbending.entity.LionTurtleEntity;
import dev.jayden.elementalssubbending.entity.SubbendingEntities;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

import standin.ClientHost;
import standin.Launcher;

/** J38: the lava shuriken and lion turtle renderers render their entities, the turtle with its island while it moves. */
class EntityRenderersTest {
    @Test
    void bothRenderersRenderTheirEntities() throws Exception {
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        ServerPlayer player = game.player();
        LavaShurikenVisualEntity shuriken = new LavaShurikenVisualEntity(SubbendingEntities.LAVA_SHURIKEN.get(), game.level());
        shuriken.setPos(2.5, 65, 0.5);
        game.level().addFreshEntity(shuriken);
        LionTurtleEntity turtle = new LionTurtleEntity(SubbendingEntities.LION_TURTLE.get(), game.level());
        turtle.setPos(0.5, 64, 40.5);
        game.level().addFreshEntity(turtle);

        // Bonded with Moon Fruit, the turtle settles its island; the staff sends it off with the island on its shell.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SubbendingContent.MOON_FRUIT.get()));
        player.interactOn(turtle, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SubbendingContent.LION_TURTLE_STAFF.get()));
        player.getMainHandItem().use(game.level(), player, InteractionHand.MAIN_HAND);
        assertFalse(turtle.isStationary());
        assertFalse(turtle.getShellBlockStorage().isEmpty());
        // This one tick renders the frame that the counts and buffers below are read from.
        game.tick();

        // Two, one for each spawned entity.
        assertEquals(2, ClientHost.entitiesRendered());
        assertTrue(ClientHost.lastFrameBuffers().vertexCount() > 0); // the island's blocks
        assertTrue(renderer(game, shuriken) instanceof LavaShurikenRenderer);
        assertTrue(renderer(game, turtle) instanceof LionTurtleRenderer);
        for (Entity entity : new Entity[]{shuriken, turtle}) {
            // The files the model names exist, and hold the animation each controller plays.
            @SuppressWarnings({"rawtypes", "unchecked"})
            GeoModel model = renderer(game, entity).getGeoModel();
            // The model location comes from the entity's own GeoModel and is looked up as a
            // classpath resource; null means the asset file is missing.
            assertNotNull(resource(model.getModelResource((GeoEntity) entity)));
            assertNotNull(resource(renderer(game, entity).getLastTexture()));
            @SuppressWarnings("unchecked")
            String animations = new String(resource(model.getAnimationResource((GeoEntity) entity)).readAllBytes(), StandardCharsets.UTF_8);
            // Controllers come from the entity's instance cache keyed by its entity id; a
            // controller with no current animation makes the chained call below throw and fails
            // the test.
            for (AnimationController<?> controller : ((GeoEntity) entity).getAnimatableInstanceCache().getManagerForId(entity.getId()).getAnimationControllers().values()) {
                // Only the first stage is checked. The name is quoted so that "idle" does not
                // match inside "idle_swim".
                String name = controller.getCurrentRawAnimation().getAnimationStages().get(0).animationName();
                assertTrue(animations.contains("\"" + name + "\""), name);
            }
        }
    }

    private static GeoEntityRenderer<?> renderer(Launcher.Game game, Entity entity) {
        // The cast throws ClassCastException if the dispatcher holds a renderer that is not a
        // GeckoLib one.
        return (GeoEntityRenderer<?>) game.client().getEntityRenderDispatcher().getRenderer(entity);
    }

    private static InputStream resource(ResourceLocation id) {
        // Maps namespace:path to /assets/namespace/path on the classpath and returns null when
        // absent, which the assertNotNull calls rely on.
        return EntityRenderersTest.class.getResourceAsStream("/assets/" + id.getNamespace() + "/" + id.getPath());
    }
}
