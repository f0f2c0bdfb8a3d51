// Stand-in for Minecraft: Minecraft, the in-process client (level, player, options, screen, tasks, key handling), written for this mod's calls.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class Minecraft {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options;
    public final Font font = new Font();
    private final MinecraftServer server;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Map<ResourceLocation, Map<ResourceLocation, TextureAtlasSprite>> atlases = new HashMap<>();

    public Minecraft(MinecraftServer server, Options options) {
        this.server = server;
        this.options = options;
        instance = this;
    }

    /**
     * Gives null until a Minecraft is built and again after stop, where the game's instance is set
     * once as the client starts.
     */
    public static Minecraft getInstance() {
        return instance;
    }

    public void stop() {
        if (instance == this) {
            instance = null;
        }
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            // Every screen gets the fixed 480 by 270 size here, where the game uses the window's
            // scaled GUI size.
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    // Sprites get 16x16 slots of a 1024x1024 atlas in the order they are first asked for.
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        Map<ResourceLocation, TextureAtlasSprite> sprites = atlases.computeIfAbsent(atlas, a -> new HashMap<>());
        return id -> sprites.computeIfAbsent(id, key -> {
            int slot = sprites.size();
            float u0 = (slot % 64) / 64.0F;
            float v0 = (slot / 64 % 64) / 64.0F;
            return new TextureAtlasSprite(key, u0, u0 + 1.0F / 64.0F, v0, v0 + 1.0F / 64.0F);
        });
    }

    // Queued; run at the start of the next client tick, as tasks from the network thread are.
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    // One client tick after the tasks: key handling, then the end-of-tick event.
    public void tick() {
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
        }
        if (screen == null && player != null) {
            handleKeybinds();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void handleKeybinds() {
        boolean attacked = false;
        while (options.keyAttack.consumeClick()) {
            attacked |= startAttack();
        }
        while (options.keyUse.consumeClick()) {
            startUseItem();
        }
        continueAttack(!attacked && options.keyAttack.isDown());
    }

    // Uses the main-hand item as the server does on the use packet, unless the item is cooling down.
    private void startUseItem() {
        ServerPlayer serverPlayer = server.getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer == null) {
            return;
        }
        ItemStack stack = serverPlayer.getMainHandItem();
        if (!stack.isEmpty()) {
            server.execute(() -> {
                if (!serverPlayer.getCooldowns().isOnCooldown(stack.getItem())) {
                    stack.use(serverPlayer.level(), serverPlayer, InteractionHand.MAIN_HAND);
                }
            });
        }
    }

    /**
     * Always returns false and hits nothing, where the game's startAttack attacks the entity or
     * starts breaking the block under the crosshair.
     */
    private boolean startAttack() {
        return false;
    }

    /**
     * Empty, where the game keeps breaking the targeted block while the attack key is held.
     */
    private void continueAttack(boolean breaking) {
    }
}
