// Stand-in host machinery: the in-process client (start, mod-bus client events, ticks, frames, key input), written for this mod's calls.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.saperate.elementals.client.ElementalsKeyBindings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

public final class ClientHost {
    public static final double VIEW_DISTANCE = 12 * 16;
    private static final Set<KeyMapping> MOD_KEYS = new LinkedHashSet<>();
    private static final Camera CAMERA = new Camera();
    private static int entitiesRendered;
    private static MultiBufferSource.BufferSource lastFrameBuffers = new MultiBufferSource.BufferSource();
    private static GuiGraphics lastScreenGraphics;

    private ClientHost() {
    }

    // The client of a single-player game: options in the working directory.
    public static Minecraft start(MinecraftServer server, ServerPlayer player) {
        return start(server, player, Path.of("").toAbsolutePath());
    }

    public static Minecraft start(MinecraftServer server, ServerPlayer player, Path gameDirectory) {
        stop();
        List<KeyMapping> extra = new ArrayList<>(ElementalsKeyBindings.ALL);
        extra.addAll(MOD_KEYS);
        Minecraft client = new Minecraft(server, new Options(gameDirectory, extra));
        client.level = new ClientLevel(player.serverLevel());
        client.player = new LocalPlayer(client.level, player.getGameProfile());
        client.level.syncPlayers(client.player);
        // What the server sent while the client was joining waited in the connection, as in the game.
        player.connection.payloads.forEach(ClientPlayNetworking::receive);
        return client;
    }

    public static void stop() {
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            KeyMapping.releaseAll();
            client.stop();
        }
    }

    // What FML posts on the mod bus for Dist.CLIENT: key mappings, entity renderers, then client setup.
    public static void postModBusEvents(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(ClientHost::addModKey));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new FMLClientSetupEvent());
    }

    private static void addModKey(KeyMapping key) {
        if (!MOD_KEYS.add(key)) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            List<KeyMapping> all = new ArrayList<>(List.of(client.options.keyMappings));
            all.add(key);
            client.options.keyMappings = all.toArray(new KeyMapping[0]);
            KeyMapping.resetMapping();
        }
    }

    // One client tick after the server's: queued tasks, the players follow the server, key handling and
    // END_CLIENT_TICK (Minecraft.tick), then a frame.
    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return;
        }
        client.runAllTasks();
        ServerPlayer serverPlayer = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
        if (serverPlayer != null && serverPlayer.serverLevel() != client.level.serverLevel()) {
            client.level = new ClientLevel(serverPlayer.serverLevel());
        }
        client.level.syncPlayers(client.player);
        client.tick();
        renderFrame();
    }

    // A frame: each entity with a registered renderer that passes its culling is rendered, then AFTER_ENTITIES,
    // then the open screen.
    public static void renderFrame() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.level == null || client.player == null) {
            return;
        }
        // DeltaTracker.ONE fixes the partial tick at 1, and one frame is drawn per tick. The game
        // draws several frames between ticks, at partial ticks from 0 to 1. So positions and yaw
        // here are always those of the latest tick.
        DeltaTracker delta = DeltaTracker.ONE;
        float partialTick = delta.getGameTimeDeltaPartialTick(false);
        CAMERA.setup(client.player, partialTick);
        Vec3 cam = CAMERA.getPosition();
        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Frustum frustum = new Frustum(cam, VIEW_DISTANCE);
        EntityRenderDispatcher dispatcher = client.getEntityRenderDispatcher();
        int rendered = 0;
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity.isRemoved() || !dispatcher.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) {
                continue;
            }
            Vec3 pos = entity.getPosition(partialTick);
            dispatcher.render(entity, pos.x - cam.x, pos.y - cam.y, pos.z - cam.z, entity.getYRot(), partialTick,
                    poseStack, buffers, dispatcher.getPackedLightCoords(entity, partialTick));
            rendered++;
        }
        WorldRenderContext context = new WorldRenderContext() {
            @Override
            public PoseStack matrixStack() {
                return poseStack;
            }

            @Override
            public Camera camera() {
                return CAMERA;
            }

            @Override
            public DeltaTracker tickCounter() {
                return delta;
            }
        };
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        if (client.screen != null) {
            lastScreenGraphics = new GuiGraphics();
            // The screen always gets mouse position 0, 0, whereas the game passes the cursor's
            // scaled position.
            client.screen.render(lastScreenGraphics, 0, 0, partialTick);
        }
        entitiesRendered = rendered;
        lastFrameBuffers = buffers;
    }

    // A key as the keyboard handler takes it: with a screen open, Escape closes it and other keys go to it.
    public static void press(int glfwKey) {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.screen != null) {
            // Escape calls onClose directly, skipping the screen's keyPressed and its
            // shouldCloseOnEsc check, and other keys are dropped. In the game, every key goes to
            // the screen's keyPressed, which closes the screen on Escape only when
            // shouldCloseOnEsc allows it.
            if (glfwKey == GLFW.GLFW_KEY_ESCAPE) {
                client.screen.onClose();
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(glfwKey);
        KeyMapping.set(key, true);
        KeyMapping.click(key);
    }

    public static void release(int glfwKey) {
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(glfwKey), false);
    }

    public static void pressMouse(int button) {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.screen != null) {
            // The click lands at 0, 0 rather than at the cursor position that the game's mouse
            // handler passes; clickScreen takes a position but always uses button 0.
            client.screen.mouseClicked(0, 0, button);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, true);
        KeyMapping.click(key);
    }

    public static void releaseMouse(int button) {
        KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(button), false);
    }

    // A click at GUI coordinates on the open screen (buttons under it are pressed).
    public static boolean clickScreen(double x, double y) {
        Minecraft client = Minecraft.getInstance();
        return client != null && client.screen != null && client.screen.mouseClicked(x, y, 0);
    }

    public static int entitiesRendered() {
        return entitiesRendered;
    }

    public static MultiBufferSource.BufferSource lastFrameBuffers() {
        return lastFrameBuffers;
    }

    public static GuiGraphics lastScreenGraphics() {
        return lastScreenGraphics;
    }
}
