/*
 * Draws client-side visuals for a timed avatar-state sequence and for shorter ability effects,
 * keyed by player UUID. Three network receivers store one VisualState per player or append an
 * AbilityVisualState, queuing each map write through the client's execute. At the end of each
 * client tick, entries past their lifetime expire, a late water phase may be started when the
 * player stands near water, and Lodestone particles are spawned. After entities render, colored
 * quads are drawn into one shared buffer, followed by textured grass cubes collected during that
 * pass. Each pass gets an entry's age from world game time minus its stored start time and picks
 * phases by age windows, so render and particle passes stay in step without a shared counter.
 */
package dev.jayden.elementalssubbending.client.avatar;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.jayden.elementalssubbending.avatar.AvatarStateAnimationSync;
import dev.jayden.elementalssubbending.avatar.NetworkPayloads;
import dev.jayden.elementalssubbending.config.AvatarGameplayConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import team.lodestar.lodestone.registry.common.particle.LodestoneParticleTypes;
import team.lodestar.lodestone.systems.easing.Easing;
import team.lodestar.lodestone.systems.particle.builder.WorldParticleBuilder;
import team.lodestar.lodestone.systems.particle.data.GenericParticleData;
import team.lodestar.lodestone.systems.particle.data.color.ColorParticleData;
import team.lodestar.lodestone.systems.particle.data.spin.SpinParticleData;
import team.lodestar.lodestone.systems.particle.render_types.LodestoneWorldParticleRenderType;

public final class AvatarStateClientAnimation
{
    /**
     * Age in ticks below which the air orb uses its stronger alpha factor of 0.92; from this age
     * on the shell drops to 0.42 of its strength.
     */
    public static final int ENTRY_TICKS = 220;
    /**
     * The phase starts below are ages in ticks since the sequence start: the fire streams break
     * away from the body at 86 and bend into a ring from 104, while the earth pillars rise from 8
     * and shatter from 86.
     */
    private static final int FIRE_DISCONNECT_START = 86;
    private static final int FIRE_BEND_START = 104;
    private static final int EARTH_PILLAR_START = 8;
    private static final int EARTH_SHATTER_START = 86;
    /**
     * The water pull runs from age 138 to 184, so WATER_PULL_DURATION is 46 ticks and is the
     * divisor for every pull easing; a ring started late by awakenNearbyWater still takes 46 ticks
     * from its own start.
     */
    private static final int WATER_PULL_START = 138;
    private static final int WATER_PULL_END = 184;
    private static final int WATER_PULL_DURATION = WATER_PULL_END - WATER_PULL_START;
    /**
     * Sentinel start time meaning no water ring exists; hasWaterRing compares against it, and
     * waterAge then returns Integer.MIN_VALUE so every waterAge >= 0 check fails.
     */
    private static final long NO_WATER_RING = Long.MIN_VALUE;
    /**
     * Pillar footprint in blocks, used for both the side and forward extents, so each pillar is an
     * 8 by 8 column that rises to 26 blocks.
     */
    private static final double EARTH_PILLAR_WIDTH = 8.0D;
    private static final double EARTH_PILLAR_HEIGHT = 26.0D;
    /**
     * Multiplies the base jet length of 4 to 7.5 blocks, so the fire jets reach 40 blocks at age 0
     * and 75 blocks once the 60-tick charge completes.
     */
    private static final double FIRE_JET_RANGE_MULTIPLIER = 10.0D;
    /**
     * The drawn flame stream and its particle version both step along the stream in this many
     * pieces, so a change here affects both passes.
     */
    private static final int FIRE_STREAM_SEGMENTS = 20;
    /**
     * Number of flame particles spawned on the stable fire ring per tick, spaced evenly around the
     * full turn with a small random jitter.
     */
    private static final int FIRE_RING_PARTICLE_SEGMENTS = 36;
    /**
     * Sprites taken from the block atlas for the textured grass cubes: grass top for the upper
     * face, grass side for the four walls, dirt for the bottom.
     */
    private static final ResourceLocation GRASS_TOP_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "block/grass_block_top");
    private static final ResourceLocation GRASS_SIDE_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "block/grass_block_side");
    private static final ResourceLocation DIRT_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "block/dirt");
    /**
     * Ability ids as sent in the ability payload; both dispatch switches match on these values,
     * and any other id draws and spawns nothing.
     */
    private static final int ABILITY_EARTH_SHRAPNEL = 1;
    private static final int ABILITY_WATER_WAVE = 2;
    private static final int ABILITY_FIRE_SPLIT_SHOT = 3;
    private static final int ABILITY_WATER_HOMING_PROJECTILES = 4;
    private static final int ABILITY_WATER_PROJECTILE_GUARD = 5;
    private static final int ABILITY_EARTH_LAUNCH_CARRY = 6;
    private static final int ABILITY_EARTH_LAUNCH_THROW = 7;
    /**
     * Number of slots in the earth ring; readStart and withEarthBalls clamp the remaining count to
     * 0..34, and chunk positions divide the circle into 34 fixed slots.
     */
    private static final int EARTH_RING_BALLS = 34;
    /**
     * Fragments per shrapnel ball; earthFragmentDirection centers its fan on 5.5, the midpoint of
     * indices 0 to 11, so changing this count shifts that spread.
     */
    private static final int EARTH_SHRAPNEL_FRAGMENTS_PER_BALL = 12;
    /**
     * Flight time of each shrapnel fragment from launch to impact; impact bursts begin once the
     * fragment delay plus these ticks has passed.
     */
    private static final int EARTH_FRAGMENT_FLIGHT_TICKS = 22;

    /**
     * One sequence state per player UUID; a new START payload replaces the previous entry. Writes
     * from the receivers are queued through client.execute, and the tick and render hooks read and
     * prune the map.
     */
    private static final Map<UUID, VisualState> STATES = new HashMap<>();
    /**
     * Several ability visuals can overlap for one player, so each UUID holds a list; entries are
     * appended on arrival and removed 24 ticks after their duration, and empty lists are dropped.
     */
    private static final Map<UUID, List<AbilityVisualState>> ABILITY_STATES = new HashMap<>();

    /**
     * Colors are RGBA floats in 0..1; the alpha here is a base opacity that withAlpha multiplies
     * by a per-frame factor, so these constants set the maximum strength of each layer.
     */
    private static final Color FIRE_WHITE = new Color(1.0F, 0.98F, 0.72F, 0.90F);
    private static final Color FIRE_GOLD = new Color(1.0F, 0.72F, 0.12F, 0.86F);
    private static final Color FIRE_CORE = new Color(1.0F, 0.88F, 0.22F, 0.92F);
    private static final Color FIRE_ORANGE = new Color(1.0F, 0.38F, 0.04F, 0.70F);
    private static final Color FIRE_DEEP = new Color(0.78F, 0.04F, 0.01F, 0.45F);
    private static final Color EARTH_DARK = new Color(0.24F, 0.16F, 0.08F, 0.96F);
    private static final Color EARTH = new Color(0.38F, 0.27F, 0.14F, 0.92F);
    private static final Color EARTH_LIGHT = new Color(0.58F, 0.47F, 0.31F, 0.88F);
    private static final Color WATER_DEEP = new Color(0.04F, 0.24F, 0.58F, 0.52F);
    private static final Color WATER = new Color(0.08F, 0.52F, 0.95F, 0.66F);
    private static final Color WATER_CORE = new Color(0.62F, 0.94F, 1.0F, 0.74F);
    private static final Color WATER_FOAM = new Color(0.88F, 0.98F, 1.0F, 0.82F);
    private static final Color AIR = new Color(0.82F, 0.96F, 1.0F, 0.22F);
    private static final Color AIR_ORB = new Color(0.78F, 0.95F, 1.0F, 0.09F);

    private AvatarStateClientAnimation()
    {
    }

    /**
     * Wires the three payload receivers, the end-of-tick hook and the after-entities render hook;
     * none of the state below is created or drawn until this has run.
     */
    public static void register()
    {
        // The state, including its back-dated start time, is built when the payload arrives, while
        // the map write waits for the client thread; a repeated START for the same player replaces
        // the old sequence outright.
        ClientPlayNetworking.registerGlobalReceiver(AvatarStateAnimationSync.START, (payload, context) ->
        {
            VisualState state = readStart(context.client(), payload);
            context.client().execute(() -> STATES.put(state.uuid(), state));
        });

        // STOP drops both the sequence and any pending ability visuals for that player, so neither
        // pass draws anything more for them.
        ClientPlayNetworking.registerGlobalReceiver(AvatarStateAnimationSync.STOP, (payload, context) ->
        {
            var uuid = payload.uuid();
            context.client().execute(() ->
            {
                STATES.remove(uuid);
                ABILITY_STATES.remove(uuid);
            });
        });

        // Each ability payload adds a new visual rather than replacing one; a non-negative
        // earthBallsRemaining also rewrites the stable earth ring count, but only when a sequence
        // state already exists, and a negative value leaves the ring unchanged.
        ClientPlayNetworking.registerGlobalReceiver(AvatarStateAnimationSync.ABILITY, (payload, context) -> {
            AbilityVisualState state = readAbility(context.client(), payload);
            context.client().execute(() -> {
                ABILITY_STATES.computeIfAbsent(state.uuid(), ignored -> new ArrayList<>()).add(state);
                if(state.earthBallsRemaining() >= 0) {
                    STATES.computeIfPresent(state.uuid(), (uuid, visualState) -> visualState.withEarthBalls(state.earthBallsRemaining()));
                }
            });
        });

        // Runs after every client tick; with no level loaded both maps are emptied, so leaving a
        // world discards every running visual.
        ClientTickEvents.END_CLIENT_TICK.register(client ->
        {
            if(client.level == null)
            {
                STATES.clear();
                ABILITY_STATES.clear();
                return;
            }

            // A sequence lingers 40 ticks past totalTicks before removal; the render and particle
            // passes skip an entry beyond the same limit, so nothing draws from an entry awaiting
            // removal.
            STATES.entrySet().removeIf(entry -> entry.getValue().age(client) > entry.getValue().totalTicks() + 40);
            ABILITY_STATES.entrySet().removeIf(entry -> {
                // Expired abilities are pruned inside each list first, and the UUID is removed
                // only when its list has become empty.
                entry.getValue().removeIf(state -> state.age(client) > state.durationTicks() + 24);
                return entry.getValue().isEmpty();
            });
            // The water check runs before particle spawning, so a water start set on this tick is
            // already visible to tickLodestoneEffects in the same tick.
            awakenNearbyWater(client);
            tickLodestoneEffects(client);
        });

        WorldRenderEvents.AFTER_ENTITIES.register(AvatarStateClientAnimation::render);
    }

    /**
     * Turns a START payload into a state whose start time is back-dated by the sender's
     * animationAge, so a client receiving it mid-sequence lands on the right phase. Example: game
     * time 1000 and animationAge 50 give a start of 950, and age() then reads 50. A negative
     * animationAge is treated as 0, and with no level loaded the current time counts as 0.
     */
    private static VisualState readStart(Minecraft client, NetworkPayloads.AvatarStateStart payload)
    {
        var uuid = payload.uuid();
        Vec3 origin = new Vec3(payload.x(), payload.y(), payload.z());
        float yaw = payload.yaw();
        int totalTicks = payload.totalTicks();
        boolean hasNearbyWater = payload.hasNearbyWater();
        int animationAge = payload.animationAge();
        int earthBallsRemaining = payload.earthBallsRemaining();
        boolean controlled = payload.controlled();
        long worldTime = client.level == null ? 0L : client.level.getGameTime();
        long startWorldTime = worldTime - Math.max(0, animationAge);
        // With nearby water reported, the ring starts exactly at WATER_PULL_START after the
        // sequence start; otherwise the sentinel is stored and awakenNearbyWater may set a start
        // later.
        long waterStartWorldTime = hasNearbyWater ? startWorldTime + WATER_PULL_START : NO_WATER_RING;
        return new VisualState(uuid, origin, yaw, startWorldTime, totalTicks, hasNearbyWater, waterStartWorldTime, Mth.clamp(earthBallsRemaining, 0, EARTH_RING_BALLS), controlled);
    }

    /**
     * Builds an ability visual whose start time is the current game time, so its age begins at 0
     * on arrival. At most five targets are kept; extra targets in the payload are ignored.
     */
    private static AbilityVisualState readAbility(Minecraft client, NetworkPayloads.AvatarStateAbility payload) {
        var uuid = payload.uuid();
        Vec3 origin = new Vec3(payload.x(), payload.y(), payload.z());
        float yaw = payload.yaw();
        int abilityId = payload.abilityId();
        int durationTicks = payload.durationTicks();
        int earthBallsRemaining = payload.earthBallsRemaining();
        int earthBallsSpent = payload.earthBallsSpent();
        int[] targetEntityIds = new int[5];
        Vec3[] targetPositions = new Vec3[5];

        // Empty slots use entity id -1 and the ability origin as position; the target helpers
        // treat a position within 0.5 blocks of the origin as unset, so these defaults fall
        // through to the computed fallbacks.
        for(int i = 0; i < 5; i++) {
            targetEntityIds[i] = -1;
            targetPositions[i] = origin;
        }

        int targetCount = Mth.clamp(payload.targets().size(), 0, 5);
        for(int i = 0; i < targetCount; i++) {
            NetworkPayloads.Target target = payload.targets().get(i);
            targetEntityIds[i] = target.entityId();
            targetPositions[i] = new Vec3(target.x(), target.y(), target.z());
        }

        long worldTime = client.level == null ? 0L : client.level.getGameTime();
        return new AbilityVisualState(uuid, origin, yaw, worldTime, abilityId, durationTicks, earthBallsRemaining, earthBallsSpent, targetEntityIds, targetPositions);
    }

    /**
     * Draws every live sequence and ability visual in world space for the current frame. It
     * returns before drawing when STATES is empty, so ability visuals are drawn only while at
     * least one sequence state exists.
     */
    private static void render(WorldRenderContext context)
    {
        Minecraft client = Minecraft.getInstance();
        if(client.level == null || STATES.isEmpty()) return;

        PoseStack matrices = context.matrixStack();
        Vec3 camera = context.camera().getPosition();
        // Translating by the negative camera position lets every helper take world coordinates;
        // popPose at the end undoes the translation for later renderers.
        matrices.pushPose();
        matrices.translate(-camera.x, -camera.y, -camera.z);

        // Blending, two-sided faces and no depth writes let the overlapping translucent shells,
        // rings and beams blend without hiding one another; all three settings are restored after
        // drawing.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        // A single POSITION_COLOR quad buffer collects every colored shape from both loops and is
        // drawn once at the end.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Matrix4f matrix = matrices.last().pose();
        float tickDelta = context.tickCounter().getGameTimeDeltaPartialTick(false);
        // Grass cubes need a textured vertex format, so the colored pass only records their
        // centers and sizes here and they are drawn in a second batch.
        List<GrassChunk> grassChunks = new ArrayList<>();

        // Iterates over a copy of the entries, so a map change made during drawing cannot disturb
        // the loop.
        for(Map.Entry<UUID, VisualState> entry : new ArrayList<>(STATES.entrySet()))
        {
            // A player outside the loaded level is skipped for this frame, but the state stays
            // until its age runs out.
            AbstractClientPlayer player = findPlayer(client, entry.getKey());
            if(player == null) continue;

            VisualState state = entry.getValue();
            int age = state.age(client);
            if(age > state.totalTicks() + 40) continue;

            // The interpolated position keeps the effects moving smoothly between ticks.
            renderState(buffer, matrix, grassChunks, player, player.getPosition(tickDelta), state, age, tickDelta);
        }

        for(Map.Entry<UUID, List<AbilityVisualState>> entry : new ArrayList<>(ABILITY_STATES.entrySet()))
        {
            AbstractClientPlayer player = findPlayer(client, entry.getKey());
            if(player == null) continue;

            Vec3 pos = player.getPosition(tickDelta);
            for(AbilityVisualState ability : new ArrayList<>(entry.getValue()))
            {
                int age = ability.age(client);
                if(age > ability.durationTicks() + 24) continue;
                renderAbilityVisual(buffer, matrix, grassChunks, player, pos, ability, age, tickDelta);
            }
        }

        // The colored buffer is drawn before the textured batch begins on the same Tesselator, and
        // the render states set above are restored only after both draws.
        drawWithGlobalProgramIfPresent(buffer);
        renderTexturedGrassChunks(matrix, grassChunks);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        matrices.popPose();
    }

    /**
     * Builds and draws the buffer; buildOrThrow throws when no vertices were added, and that case
     * is swallowed so a frame with nothing to draw passes.
     */
    private static void drawWithGlobalProgramIfPresent(BufferBuilder buffer)
    {
        try
        {
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        }
        catch(IllegalStateException exception)
        {
            // Only an IllegalStateException whose message contains this text is ignored; any other
            // failure, or one with no message, is rethrown.
            if(exception.getMessage() == null || !exception.getMessage().contains("BufferBuilder was empty")) throw exception;
        }
    }

    /**
     * Linear scan over the loaded players; returns null when no level is loaded or the UUID is not
     * among them.
     */
    private static AbstractClientPlayer findPlayer(Minecraft client, UUID uuid)
    {
        if(client.level == null) return null;
        for(AbstractClientPlayer player : client.level.players())
        {
            if(player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    /**
     * Each tick, checks each uncontrolled sequence that has no water ring and gives it one
     * starting now once its player is within reach of water. Example: a sequence started at game
     * time 1000 that reaches water at 1200 gets waterAge = age - 200, so the pull plays from that
     * moment.
     */
    private static void awakenNearbyWater(Minecraft client)
    {
        if(client.level == null || STATES.isEmpty()) return;

        long worldTime = client.level.getGameTime();
        for(Map.Entry<UUID, VisualState> entry : new ArrayList<>(STATES.entrySet()))
        {
            VisualState state = entry.getValue();
            // Controlled states never get a water ring, and a state that already has one is not
            // checked again, so the water start is set at most once per sequence.
            if(state.controlled() || state.hasWaterRing()) continue;
            AbstractClientPlayer player = findPlayer(client, entry.getKey());
            if(player == null || !isNearWater(client.level, player.blockPosition(), 9)) continue;

            STATES.put(entry.getKey(), state.withWaterStart(worldTime));
        }
    }

    /**
     * Scans a box of five block layers (two below to two above the center) and (2 * radius + 1)
     * squared columns per layer, returning at the first block of water. With radius 9 that is up
     * to 5 * 19 * 19 = 1805 block lookups per call.
     */
    private static boolean isNearWater(Level world, BlockPos center, int radius)
    {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for(int y = -2; y <= 2; y++)
        {
            for(int x = -radius; x <= radius; x++)
            {
                for(int z = -radius; z <= radius; z++)
                {
                    mutable.set(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if(world.getBlockState(mutable).is(Blocks.WATER)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Particle pass run once per tick; it mirrors the render pass's lookups and age cutoffs but
     * uses the non-interpolated position and yaw. Like render, it returns when STATES is empty, so
     * ability particles spawn only while a sequence state exists.
     */
    private static void tickLodestoneEffects(Minecraft client)
    {
        if(client.level == null || STATES.isEmpty()) return;

        for(Map.Entry<UUID, VisualState> entry : new ArrayList<>(STATES.entrySet()))
        {
            AbstractClientPlayer player = findPlayer(client, entry.getKey());
            if(player == null) continue;

            VisualState state = entry.getValue();
            int age = state.age(client);
            if(age > state.totalTicks() + 40) continue;
            spawnLodestoneAvatarLayer(client.level, player, state, age);
        }

        for(Map.Entry<UUID, List<AbilityVisualState>> entry : new ArrayList<>(ABILITY_STATES.entrySet()))
        {
            AbstractClientPlayer player = findPlayer(client, entry.getKey());
            if(player == null) continue;

            for(AbilityVisualState ability : new ArrayList<>(entry.getValue()))
            {
                int age = ability.age(client);
                if(age > ability.durationTicks() + 24) continue;
                spawnLodestoneAbilityLayer(client.level, player, ability, age);
            }
        }
    }

    /**
     * Draws one sequence frame from its age. Forward comes from yaw alone, so it is horizontal;
     * side is that vector rotated a quarter turn in the horizontal plane, and center sits 1.25
     * blocks above the feet.
     */
    private static void renderState(BufferBuilder buffer, Matrix4f matrix, List<GrassChunk> grassChunks, AbstractClientPlayer player, Vec3 pos, VisualState state, int age, float tickDelta)
    {
        float yaw = player.getViewYRot(tickDelta);
        Vec3 forward = forward(yaw);
        Vec3 side = new Vec3(forward.z, 0.0D, -forward.x).normalize();
        Vec3 center = pos.add(0.0D, 1.25D, 0.0D);

        // A controlled state draws only the faint aura and the white eyes and skips every
        // elemental phase.
        if(state.controlled())
        {
            renderControlledAvatarState(buffer, matrix, center, age);
            renderWhiteEyes(buffer, matrix, player, pos, age, true, tickDelta);
            return;
        }

        BodyAnchors anchors = BodyAnchors.from(pos, forward, side);
        // waterAge is the age measured from the ring's own start, negative before it begins and
        // Integer.MIN_VALUE when no ring exists.
        int waterAge = state.waterAge(age);

        // Phases overlap by age window. Example at age 120: the jets (below 104) and breakaway (86
        // to 103) are off, pillar-cutting fire (86 to 157), the forming fire ring and the earth
        // break (both up to 193) are on, and the stable rings wait until 194.
        renderAirOrb(buffer, matrix, center, age);
        if(age < FIRE_BEND_START) renderFireJets(buffer, matrix, anchors, side, forward, age);
        if(age >= FIRE_DISCONNECT_START && age < FIRE_BEND_START) renderFireBreakaway(buffer, matrix, anchors, side, forward, center, age);
        if(age >= EARTH_SHATTER_START && age < EARTH_SHATTER_START + 72) renderPillarCuttingFire(buffer, matrix, state, center, age);
        if(age >= FIRE_BEND_START && age < WATER_PULL_END + 10) renderFireRing(buffer, matrix, anchors, center, age);
        if(age >= EARTH_SHATTER_START && age < WATER_PULL_END + 10) renderEarthBreak(grassChunks, center, state, age);
        // With a water ring the pull is drawn from its own start; without one, from age 138 a
        // condensed ring gathers in place using the ticks since 138 as its gather time.
        if(waterAge >= 0) renderWaterPull(buffer, matrix, center, state, age, waterAge);
        else if(age >= WATER_PULL_START) renderCondensedWaterRing(buffer, matrix, center, age, age - WATER_PULL_START);
        if(age >= WATER_PULL_END + 10) renderStableRings(buffer, matrix, grassChunks, center, age, state.earthBallsRemaining());
        renderWhiteEyes(buffer, matrix, player, pos, age, false, tickDelta);
    }

    /**
     * Spawns this tick's particles for one sequence using the same phase windows as renderState,
     * except that the stable fire ring spawns from age 194, the earth layer runs from age 8 with
     * no upper limit, and water particles appear only when a ring exists, with no condensed
     * fallback.
     */
    private static void spawnLodestoneAvatarLayer(Level world, AbstractClientPlayer player, VisualState state, int age)
    {
        Vec3 pos = player.position();
        Vec3 forward = forward(player.getYRot());
        Vec3 side = new Vec3(forward.z, 0.0D, -forward.x).normalize();
        Vec3 center = pos.add(0.0D, 1.25D, 0.0D);
        if(state.controlled())
        {
            spawnLodestoneControlledState(world, center, age);
            return;
        }

        BodyAnchors anchors = BodyAnchors.from(pos, forward, side);
        int waterAge = state.waterAge(age);
        if(age < FIRE_BEND_START) spawnLodestoneFireJets(world, anchors, side, forward, age);
        if(age >= FIRE_DISCONNECT_START && age < FIRE_BEND_START) spawnLodestoneFireBreakaway(world, anchors, side, forward, center, age);
        if(age >= EARTH_SHATTER_START && age < EARTH_SHATTER_START + 72) spawnLodestonePillarCuttingFire(world, state, center, age);
        if(age >= FIRE_BEND_START && age < WATER_PULL_END + 10) spawnLodestoneFormingFireRing(world, anchors, center, age);
        if(age >= WATER_PULL_END + 10) spawnLodestoneStableFireRing(world, center, age);
        if(age >= EARTH_PILLAR_START) spawnLodestoneEarthLayer(world, state, center, age);
        if(waterAge >= 0) spawnLodestoneWaterLayer(world, state, center, age, waterAge);
    }

    /**
     * Particle version of the five body jets. charge eases over the first 60 ticks and fade eases
     * from 1 to 0 between ages 100 and 104. Example at age 30: charge is ease(0.5) = 0.5, so the
     * jets reach (4 + 1.75) * 10 = 57.5 blocks.
     */
    private static void spawnLodestoneFireJets(Level world, BodyAnchors anchors, Vec3 side, Vec3 forward, int age)
    {
        float charge = ease(Mth.clamp(age / 60.0F, 0.0F, 1.0F));
        float fade = 1.0F - ease(Mth.clamp((age - 100) / 4.0F, 0.0F, 1.0F));
        double length = (4.0D + charge * 3.5D) * FIRE_JET_RANGE_MULTIPLIER;
        double width = 0.130D + charge * 0.080D;
        Vec3[] starts = {anchors.mouth, anchors.leftHand, anchors.rightHand, anchors.leftFoot, anchors.rightFoot};
        Vec3[] dirs = {
                new Vec3(0.0D, 1.0D, 0.0D).add(forward.scale(0.20D)).normalize(),
                side.scale(-1.0D).add(0.0D, 0.22D, 0.0D).normalize(),
                side.add(0.0D, 0.22D, 0.0D).normalize(),
                side.scale(-0.25D).add(0.0D, -1.0D, 0.0D).normalize(),
                side.scale(0.25D).add(0.0D, -1.0D, 0.0D).normalize()
        };

        for(int i = 0; i < starts.length; i++)
        {
            Vec3 normalA = perpendicular(dirs[i]);
            Vec3 normalB = dirs[i].cross(normalA).normalize();
            for(int flameIndex = 1; flameIndex <= FIRE_STREAM_SEGMENTS; flameIndex++)
            {
                // Each particle lands within a random spread of plus or minus 0.35 of a step
                // around its nominal position, clamped to 0.02..1. Example: step 1 gives t between
                // 0.65 / 20 and 1.35 / 20, about 0.033 to 0.068.
                double t = Mth.clamp((flameIndex - 0.35D + world.random.nextDouble() * 0.70D) / FIRE_STREAM_SEGMENTS, 0.02D, 1.0D);
                Vec3 flame = flameStreamPoint(starts[i], dirs[i], normalA, normalB, length, t, age, i * 23);
                // A point 0.05 further back along the same wavy stream gives the local flow
                // direction for the drift; when the two points nearly coincide the jet's straight
                // direction is used instead.
                Vec3 previous = flameStreamPoint(starts[i], dirs[i], normalA, normalB, length, Math.max(0.0D, t - 0.05D), age, i * 23);
                Vec3 streamMotion = flame.subtract(previous);
                Vec3 drift = (streamMotion.lengthSqr() > 0.0001D ? streamMotion.normalize() : dirs[i]).scale(0.090D + charge * 0.045D).add(0.0D, 0.020D, 0.0D);
                double streamWidth = flameStreamWidth(width, t, age, i * 23 + flameIndex);
                spawnLodestoneFlame(world, flame, drift, (float) (0.34D + streamWidth * 1.90D), 18, fade);
                // Only about one combination in five of age, stream and step spawns a spark, which
                // keeps the spark count low.
                if((age + i + flameIndex) % 5 == 0) spawnLodestoneSpark(world, flame, drift.add(randomTiny(world, 0.045D)), 0.15F + charge * 0.08F, 12, fade);
            }
        }
    }

    /**
     * Particles for the moment the jets detach: each jet tip flows along a quadratic curve into a
     * point near the body that drifts outward as breakaway eases over 18 ticks from age 86.
     */
    private static void spawnLodestoneFireBreakaway(Level world, BodyAnchors anchors, Vec3 side, Vec3 forward, Vec3 center, int age)
    {
        float breakaway = ease(Mth.clamp((age - FIRE_DISCONNECT_START) / 18.0F, 0.0F, 1.0F));
        Vec3[] starts = {anchors.mouth, anchors.leftHand, anchors.rightHand, anchors.leftFoot, anchors.rightFoot};
        Vec3[] dirs = bodyFireDirections(side, forward);
        double length = (4.0D + ease(Mth.clamp(age / 60.0F, 0.0F, 1.0F)) * 3.5D) * FIRE_JET_RANGE_MULTIPLIER;
        double spin = age * 0.120D;

        for(int i = 0; i < starts.length; i++)
        {
            // The five streams sit 72 degrees apart around the body and the whole set turns at
            // 0.12 radians per tick.
            double angle = spin + Math.PI * 2.0D * i / starts.length;
            Vec3 breakPoint = ringPoint(center, 1.15D + breakaway * 0.82D, 0.08D, angle - 0.35D + breakaway * 0.18D);
            // Foot streams (indices 3 and 4) use 0.82 of the jet length, so their tips sit lower
            // than the head and hand tips.
            Vec3 tip = starts[i].add(dirs[i].scale(length * (i >= 3 ? 0.82D : 1.0D)));
            Vec3 control = tip.lerp(breakPoint, 0.48D).add(radial(angle).scale(0.65D + breakaway * 0.70D)).add(0.0D, 0.80D + breakaway * 0.75D, 0.0D);
            Vec3 stream = bezier(tip, control, breakPoint, 0.35D + world.random.nextDouble() * 0.55D);
            Vec3 previous = bezier(tip, control, breakPoint, 0.22D);
            Vec3 motion = stream.subtract(previous).normalize().scale(0.045D + breakaway * 0.025D).add(0.0D, 0.020D, 0.0D);
            spawnLodestoneFlame(world, stream.add(randomTiny(world, 0.05D)), motion, 0.40F + breakaway * 0.18F, 17, 1.0F);
            if((age + i) % 2 == 0) spawnLodestoneSpark(world, stream, motion.add(randomTiny(world, 0.04D)), 0.18F, 11, 1.0F);
        }
    }

    /**
     * Particles for the fire ring as it forms: form eases over 62 ticks from age 104 and grows the
     * radius from 1.25 to 3.05. Each of the five streams feeds a curve onto the ring and grows its
     * own arc of flame around its slot.
     */
    private static void spawnLodestoneFormingFireRing(Level world, BodyAnchors anchors, Vec3 center, int age)
    {
        float form = ease(Mth.clamp((age - FIRE_BEND_START) / 62.0F, 0.0F, 1.0F));
        double radius = Mth.lerp(form, 1.25D, 3.05D);
        double tilt = 0.10D;
        double spin = age * 0.120D;
        Vec3[] starts = {anchors.mouth, anchors.leftHand, anchors.rightHand, anchors.leftFoot, anchors.rightFoot};

        for(int i = 0; i < starts.length; i++)
        {
            double angle = spin + Math.PI * 2.0D * i / starts.length;
            Vec3 target = ringPoint(center, radius, tilt, angle + form * 0.45D);
            Vec3 detachedStart = ringPoint(center, Mth.lerp(form, 1.28D, radius * 0.82D), tilt, angle - 0.42D + form * 0.28D);
            Vec3 control = detachedStart.lerp(target, 0.48D).add(radial(angle - 0.55D).scale(1.95D * (0.25D + form))).add(ringTangent(tilt, angle).scale(0.85D * (1.0D - form * 0.25D))).add(0.0D, 1.10D + 1.35D * form, 0.0D);
            // Seven flame particles per stream per tick, each jittered within its seventh of the
            // curve.
            for(int streamStep = 1; streamStep <= 7; streamStep++)
            {
                double streamT = (streamStep - 0.25D + world.random.nextDouble() * 0.50D) / 7.0D;
                Vec3 stream = bezier(detachedStart, control, target, streamT);
                Vec3 previous = bezier(detachedStart, control, target, Math.max(0.0D, streamT - 0.12D));
                Vec3 streamMotion = stream.subtract(previous).normalize().scale(0.034D + form * 0.026D).add(0.0D, 0.014D, 0.0D);
                spawnLodestoneFlame(world, stream, streamMotion, 0.34F + form * 0.24F, 22, 1.0F);
            }

            // Each stream owns a fifth of the circle (2 * PI / 5, about 1.257 radians) and fills
            // it as form grows, reaching the full share once form * 1.08 hits 1. Example: form 0.5
            // gives 0.54 * 1.257 = 0.679 radians, sampled at ceil(0.679 / 0.18) = 4 points.
            double createdArc = (Math.PI * 2.0D / starts.length) * Mth.clamp(form * 1.08D, 0.0D, 1.0D);
            if(createdArc > 0.05D)
            {
                int arcSamples = Math.max(3, (int) Math.ceil(createdArc / 0.18D));
                for(int arcIndex = 0; arcIndex < arcSamples; arcIndex++)
                {
                    double arcAngle = angle - createdArc * 0.5D + createdArc * (arcIndex + world.random.nextDouble() * 0.20D) / arcSamples;
                    Vec3 arc = ringPoint(center, radius + Math.sin(age * 0.18D + i) * 0.045D, tilt, arcAngle).add(0.0D, Math.sin(arcAngle * 4.0D + age * 0.12D) * 0.045D, 0.0D);
                    Vec3 tangent = ringTangent(tilt, arcAngle).scale(0.045D + form * 0.018D);
                    spawnLodestoneFlame(world, arc, tangent, 0.34F + form * 0.16F, 22, 1.0F);
                    if((age + i + arcIndex) % 8 == 0) spawnLodestoneSpark(world, arc, tangent.add(randomTiny(world, 0.035D)), 0.14F, 13, 1.0F);
                }
            }
        }
    }

    /**
     * Particles for flame that cuts the two pillars apart: each pillar has four strips whose
     * impact point climbs the inner face as cut eases over 46 ticks from age 86, and flame flows
     * from each impact into the growing ring with dust at the impact.
     */
    private static void spawnLodestonePillarCuttingFire(Level world, VisualState state, Vec3 center, int age)
    {
        float cut = ease(Mth.clamp((age - EARTH_SHATTER_START) / 46.0F, 0.0F, 1.0F));
        double spin = age * 0.130D;
        for(int pillar = 0; pillar < 2; pillar++)
        {
            for(int strip = 0; strip < 4; strip++)
            {
                double angle = spin + pillar * Math.PI + strip * 0.62D;
                Vec3 impact = pillarFireImpactPoint(state, pillar, strip, cut);
                Vec3 target = ringPoint(center, 2.2D + cut * 1.18D, 0.10D, angle + cut * 0.75D);
                Vec3 control = impact.lerp(target, 0.44D).add(radial(angle - 0.75D).scale(1.55D + cut * 1.20D)).add(0.0D, 0.80D + cut * 1.50D, 0.0D);
                // Strip s places its flame in a random spot between (s + 0.45) / 4.25 and (s +
                // 1.2) / 4.25 along the curve, clamped to at least 0.10, so the four strips cover
                // successive parts of it.
                double t = Mth.clamp((strip + 0.45D + world.random.nextDouble() * 0.75D) / 4.25D, 0.10D, 1.0D);
                Vec3 flame = bezier(impact, control, target, t);
                Vec3 previous = bezier(impact, control, target, Math.max(0.0D, t - 0.15D));
                Vec3 motion = flame.subtract(previous).normalize().scale(0.050D + cut * 0.025D).add(0.0D, 0.016D, 0.0D);
                spawnLodestoneFlame(world, flame.add(randomTiny(world, 0.045D)), motion, 0.42F + cut * 0.18F, 19, 1.0F);
                spawnLodestoneEarthDust(world, impact.add(randomTiny(world, 0.16D)), motion.scale(0.35D).add(0.0D, 0.045D, 0.0D), 0.45F, 24, 0.80F);
                if((age + pillar + strip) % 2 == 0) spawnLodestoneSpark(world, impact, motion.add(randomTiny(world, 0.06D)), 0.17F + cut * 0.06F, 12, 1.0F);
            }
        }
    }

    /**
     * Particles for the finished fire ring; its radius of 3.05 is multiplied by the configured
     * ring size, and the configured value is read again each call.
     */
    private static void spawnLodestoneStableFireRing(Level world, Vec3 center, int age)
    {
        double spin = age * 0.116D;
        double ringScale = AvatarGameplayConfig.get().avatarStateRingSize();
        for(int i = 0; i < FIRE_RING_PARTICLE_SEGMENTS; i++)
        {
            double angle = spin + Math.PI * 2.0D * (i + world.random.nextDouble() * 0.12D) / FIRE_RING_PARTICLE_SEGMENTS;
            double radius = 3.05D * ringScale + Math.sin(age * 0.090D + i) * 0.080D;
            Vec3 flame = ringPoint(center, radius, 0.08D, angle).add(0.0D, Math.sin(angle * 3.0D + age * 0.16D) * 0.055D, 0.0D);
            Vec3 tangent = ringTangent(0.08D, angle).scale(0.052D);
            spawnLodestoneFlame(world, flame, tangent, 0.36F + world.random.nextFloat() * 0.12F, 18, 1.0F);
            if((age + i) % 12 == 0) spawnLodestoneSmoke(world, flame.add(0.0D, 0.04D, 0.0D), tangent.scale(0.35D).add(0.0D, 0.025D, 0.0D), 0.50F, 24);
        }
    }

    /**
     * Particles for a controlled state: awaken eases from age 36 to 62. Until awaken reaches 0.90
     * only every third tick spawns a wisp; after that one spawns each tick.
     */
    private static void spawnLodestoneControlledState(Level world, Vec3 center, int age)
    {
        float awaken = ease(Mth.clamp((age - 36) / 26.0F, 0.0F, 1.0F));
        if(age % 3 != 0 && awaken < 0.90F) return;

        double drift = Math.sin(age * 0.110D) * 0.080D;
        Vec3 pos = center.add(randomTiny(world, 0.42D)).add(0.0D, drift, 0.0D);
        WorldParticleBuilder.create(LodestoneParticleTypes.WISP_PARTICLE.get())
                .setRenderType(LodestoneWorldParticleRenderType.ADDITIVE)
                .setColorData(ColorParticleData.create(new java.awt.Color(225, 246, 255), new java.awt.Color(122, 199, 255)).setCoefficient(0.80F).setEasing(Easing.SINE_OUT).build())
                .setTransparencyData(GenericParticleData.create(0.0F, 0.42F + awaken * 0.24F, 0.0F).setEasing(Easing.QUAD_OUT, Easing.SINE_IN).build())
                .setScaleData(GenericParticleData.create(0.18F, 0.42F + awaken * 0.22F, 0.0F).setEasing(Easing.SINE_OUT, Easing.QUAD_IN).build())
                .setSpinData(SpinParticleData.create(0.020F, 0.12F).setSpinOffset((float) (world.getGameTime() * 0.08D + pos.y)).setEasing(Easing.SINE_OUT).build())
                .setLifetime(22)
                .setRandomMotion(0.008D, 0.012D, 0.008D)
                .enableNoClip()
                .enableForcedSpawn()
                .setFullBrightLighting()
                .spawn(world, pos.x, pos.y, pos.z);
    }

    /**
     * One additive wisp of flame: opacity rises from 0 to 0.82 * intensity and back to 0, and
     * scale grows from 42 percent to full and then shrinks to 0. Calls with intensity of 0.02 or
     * less spawn nothing, which is how the jet fade silences its particles.
     */
    private static void spawnLodestoneFlame(Level world, Vec3 pos, Vec3 motion, float scale, int lifetime, float intensity)
    {
        if(intensity <= 0.02F) return;
        WorldParticleBuilder.create(LodestoneParticleTypes.WISP_PARTICLE.get())
                .setRenderType(LodestoneWorldParticleRenderType.ADDITIVE)
                .setColorData(ColorParticleData.create(new java.awt.Color(255, 245, 132), new java.awt.Color(255, 54, 2)).setCoefficient(1.35F).setEasing(Easing.SINE_OUT).build())
                .setTransparencyData(GenericParticleData.create(0.0F, 0.82F * intensity, 0.0F).setEasing(Easing.QUAD_OUT, Easing.SINE_IN).build())
                .setScaleData(GenericParticleData.create(scale * 0.42F, scale, 0.0F).setEasing(Easing.SINE_OUT, Easing.QUAD_IN).build())
                .setSpinData(SpinParticleData.create(0.080F, 0.45F).setSpinOffset((float) (world.getGameTime() * 0.18D + pos.x + pos.z)).setEasing(Easing.QUAD_OUT).build())
                .setLifetime(lifetime)
                .setRandomOffset(0.035D, 0.035D, 0.035D)
                .setRandomMotion(0.012D, 0.018D, 0.012D)
                .addMotion(motion)
                .enableNoClip()
                .enableForcedSpawn()
                .setFullBrightLighting()
                .spawn(world, pos.x, pos.y, pos.z);
    }

    /**
     * Additive spark that starts bright at 0.72 * intensity and fades through 0.18 to 0 while
     * shrinking to 45 percent scale; skipped at intensity 0.02 or less.
     */
    private static void spawnLodestoneSpark(Level world, Vec3 pos, Vec3 motion, float scale, int lifetime, float intensity)
    {
        if(intensity <= 0.02F) return;
        WorldParticleBuilder.create(LodestoneParticleTypes.SPARK_PARTICLE.get())
                .setRenderType(LodestoneWorldParticleRenderType.ADDITIVE)
                .setColorData(ColorParticleData.create(new java.awt.Color(255, 236, 105), new java.awt.Color(255, 86, 8)).setCoefficient(1.10F).setEasing(Easing.QUAD_OUT).build())
                .setTransparencyData(GenericParticleData.create(0.72F * intensity, 0.18F * intensity, 0.0F).setEasing(Easing.SINE_OUT).build())
                .setScaleData(GenericParticleData.create(scale, scale * 0.45F, 0.0F).setEasing(Easing.QUAD_OUT, Easing.QUAD_IN).build())
                .setLifetime(lifetime)
                .setRandomOffset(0.020D, 0.020D, 0.020D)
                .addMotion(motion)
                .enableNoClip()
                .enableForcedSpawn()
                .setFullBrightLighting()
                .spawn(world, pos.x, pos.y, pos.z);
    }

    /**
     * Dark smoke drawn with the translucent render type and without the full-bright setting the
     * flames use; its scale keeps growing to 1.25 times the given size.
     */
    private static void spawnLodestoneSmoke(Level world, Vec3 pos, Vec3 motion, float scale, int lifetime)
    {
        WorldParticleBuilder.create(LodestoneParticleTypes.SMOKE_PARTICLE.get())
                .setRenderType(LodestoneWorldParticleRenderType.TRANSPARENT)
                .setColorData(ColorParticleData.create(new java.awt.Color(45, 34, 28), new java.awt.Color(12, 10, 9)).setCoefficient(0.85F).setEasing(Easing.SINE_OUT).build())
                .setTransparencyData(GenericParticleData.create(0.0F, 0.25F, 0.0F).setEasing(Easing.QUAD_OUT, Easing.SINE_IN).build())
                .setScaleData(GenericParticleData.create(scale * 0.35F, scale, scale * 1.25F).setEasing(Easing.SINE_OUT).build())
                .setSpinData(SpinParticleData.create(0.020F, 0.18F).setSpinOffset((float) (world.getGameTime() * 0.08D + pos.y)).setEasing(Easing.SINE_OUT).build())
                .setLifetime(lifetime)
                .setRandomOffset(0.040D, 0.040D, 0.040D)
                .setRandomMotion(0.010D, 0.016D, 0.010D)
                .addMotion(motion)
                .enableNoClip()
                .enableForcedSpawn()
                .spawn(world, pos.x, pos.y, pos.z);
    }

    /**
     * Earth particles for a sequence: pillarRise eases over 38 ticks from age 8 and shatter over
     * 34 from age 86. Pillar-top dust stops at age 132, while dust on the flying chunks runs from
     * age 86 for as long as the state lives.
     */
    private static void spawnLodestoneEarthLayer(Level world, VisualState state, Vec3 center, int age)
    {
        float pillarRise = ease(Mth.clamp((age - EARTH_PILLAR_START) / 38.0F, 0.0F, 1.0F));
        float shatter = ease(Mth.clamp((age - EARTH_SHATTER_START) / 34.0F, 0.0F, 1.0F));
        if(age < 132)
        {
            for(int pillar = 0; pillar < 2; pillar++)
            {
                Vec3 base = earthPillarBase(state, pillar);
                // The dust height drops as the pillar shatters. Example: fully risen and fully
                // shattered gives 26 * max(0.18, 1 - 0.45) = 14.3 blocks.
                Vec3 top = base.add(0.0D, EARTH_PILLAR_HEIGHT * pillarRise * Math.max(0.18D, 1.0D - shatter * 0.45D), 0.0D);
                for(int i = 0; i < 3; i++)
                {
                    // Picks a random point across the full 8 by 8 pillar footprint at that height.
                    Vec3 edge = top.add(earthPillarSide(state).scale((world.random.nextDouble() - 0.5D) * EARTH_PILLAR_WIDTH)).add(earthPillarForward(state).scale((world.random.nextDouble() - 0.5D) * EARTH_PILLAR_WIDTH));
                    spawnLodestoneEarthDust(world, edge, randomTiny(world, 0.050D).add(0.0D, 0.035D + shatter * 0.040D, 0.0D), 0.40F + shatter * 0.20F, 22, 0.75F);
                }
            }
        }

        if(age >= EARTH_SHATTER_START)
        {
            for(int i = 0; i < 8; i++)
            {
                // Eight chunks per tick are chosen in a rotating pattern so every chunk gets dust
                // over a few ticks. Example at age 90: chunks 22, 29, 2, 9, 16, 23, 30 and 3.
                int chunk = (age + i * 7) % EARTH_RING_BALLS;
                Vec3 pos = earthChunkPosition(state, center, age, chunk);
                Vec3 tangent = ringTangent(-0.48D, age * 0.020D + Math.PI * 2.0D * chunk / EARTH_RING_BALLS).scale(0.018D);
                spawnLodestoneEarthDust(world, pos.add(randomTiny(world, 0.08D)), tangent.add(0.0D, 0.006D, 0.0D), 0.32F, 18, 0.65F);
                if((age + chunk) % 4 == 0) spawnLodestoneEarthPebble(world, pos, tangent.add(randomTiny(world, 0.035D)), 0.12F, 14, 0.85F);
            }
        }
    }

    /**
     * Brown translucent dust that keeps growing to 1.18 times its size; skipped at intensity 0.02
     * or less.
     */
    private static void spawnLodestoneEarthDust(Level world, Vec3 pos, Vec3 motion, float scale, int lifetime, float intensity)
    {
        if(intensity <= 0.02F) return;
        WorldParticleBuilder.create(LodestoneParticleTypes.SMOKE_PARTICLE.get())
                .setRenderType(LodestoneWorldParticleRenderType.TRANSPARENT)
                .setColorData(ColorParticleData.create(new java.awt.Color(102, 74, 42), new java.awt.Color(48, 31, 16)).setCoefficient(0.90F).setEasing(Easing.SINE_OUT).build())
                .setTransparencyData(GenericParticleData.create(0.0F, 0.34F * intensity, 0.0F).setEasing(Easing.QUAD_OUT, Easing.SINE_IN).build())
                .setScaleData(GenericParticleData.create(scale * 0.28F, scale, scale * 1.18F).setEasing(Easing.SINE_OUT).build())
                .setSpinData(SpinParticleData.create(0.010F, 0.12F).setSpinOffset((float) (world.getGameTime() * 0.06D + pos.x)).setEasing(Easing.SINE_OUT).build())
                .setLifetime(lifetime)
                .setRandomOffset(0.040D, 0.040D, 0.040D)
                .setRandomMotion(0.008D, 0.012D, 0.008D)
                .addMotion(motion)
                .enableNoClip()
                .enableForcedSpawn()
                .spawn(world, pos.x, pos.y, pos.z);
    }

    /**
     * Small sparkle fading from green to brown, drawn translucent; skipped at intensity 0.02 or
     * less.
     */
    private static void spawnLodestoneEarthPebble(Level world, Vec3 pos, Vec3 motion, float scale, int lifetime, float intensity)
    {
        if(intensity <= 0.02F) return;
        WorldParticleBuilder.create(LodestoneParticleTypes.SPARKLE_PARTICLE.get())
                .setRenderType(LodestoneWorldParticleRenderType.TRANSPARENT)
                .setColorData(ColorParticleData.create(new java.awt.Color(76, 143, 42), new java.awt.Color(91, 60, 28)).setCoefficient(0.80F).setEasing(Easing.QUAD_OUT).build())
                .setTransparencyData(GenericParticleData.create(0.50F * intensity, 0.24F * intensity, 0.0F).setEasing(Easing.SINE_OUT).build())
                .setScaleData(GenericParticleData.create(scale, scale * 0.68F, 0.0F).setEasing(Easing.QUAD_OUT, Easing.QUAD_IN).build())
                .setLifetime(lifetime)
                .setRandomOffset(0.025D, 0.025D, 0.025D)
                .addMotion(motion)
                .enableNoClip()
                .enableForcedSpawn()
                .spawn(world, pos.x, pos.y, pos.z);
    }

    /**
     * Water particles keyed to the ring's own age: eight droplet streams run while the pull is
     * under 46 ticks, and once pull passes 0.22 fourteen droplets spawn around the ring each tick
     * for as long as the state lives.
     */
    private static void spawnLodestoneWaterLayer(Level world, VisualState state, Vec3 center, int age, int waterAge)
    {
        float pull = ease(Mth.clamp(waterAge / (float) WATER_PULL_DURATION, 0.0F, 1.0F));
        double spin = age * 0.075D;
        if(waterAge < WATER_PULL_DURATION)
        {
            for(int i = 0; i < 8; i++)
            {
                double angle = spin + Math.PI * 2.0D * i / 8.0D;
                Vec3 source = waterSourcePoint(state, angle, i);
                Vec3 target = waterRingPoint(center, 3.55D, 0.52D, angle, age, i);
                Vec3 control = source.lerp(target, 0.54D).add(0.0D, 1.80D + 0.45D * pull, 0.0D);
                // The droplet lands somewhere between 34 and 96 percent of the distance the pull
                // has covered, so droplets never run ahead of the stream's front.
                double streamT = Mth.clamp(pull * (0.34D + world.random.nextDouble() * 0.62D), 0.0D, 1.0D);
                Vec3 droplet = bezier(source, control, target, streamT);
                Vec3 previous = bezier(source, control, target, Math.max(0.0D, streamT - 0.10D));
                Vec3 motion = droplet.subtract(previous).normalize().scale(0.045D).add(0.0D, 0.006D, 0.0D);
                spawnLodestoneWaterDroplet(world, droplet, motion, 0.28F + pull * 0.12F, 22, 0.78F);
            }
        }

        if(pull > 0.22F)
        {
            for(int i = 0; i < 14; i++)
            {
                double angle = spin + Math.PI * 2.0D * (i + world.random.nextDouble() * 0.20D) / 14.0D;
                Vec3 ring = waterRingPoint(center, 3.55D, 0.52D, angle, age, i);
                Vec3 tangent = ringTangent(0.52D, angle).scale(0.035D);
                spawnLodestoneWaterDroplet(world, ring, tangent, 0.22F + world.random.nextFloat() * 0.08F, 18, 0.92F);
                if((age + i) % 9 == 0) spawnLodestoneWaterFoam(world, ring.add(0.0D, 0.025D, 0.0D), tangent.scale(0.50D), 0.08F, 12);
            }
        }
    }

    /**
     * Translucent blue-to-white droplet that shrinks to 14 percent of its size at the end; skipped
     * at intensity 0.02 or less.
     */
    private static void spawnLodestoneWaterDroplet(Level world, Vec3 pos, Vec3 motion, float scale, int lifetime, float intensity)
    {
        if(intensity <= 0.02F) return;
        WorldParticleBuilder.create(LodestoneParticleTypes.WISP_PARTICLE.get())
                .setRenderType(LodestoneWorldParticleRenderType.TRANSPARENT)
                .setColorData(ColorParticleData.create(new java.awt.Color(45, 149, 255), new java.awt.Color(210, 248, 255)).setCoefficient(0.90F).setEasing(Easing.SINE_OUT).build())
                .setTransparencyData(GenericParticleData.create(0.0F, 0.62F * intensity, 0.0F).setEasing(Easing.QUAD_OUT, Easing.SINE_IN).build())
                .setScaleData(GenericParticleData.create(scale * 0.38F, scale, scale * 0.14F).setEasing(Easing.SINE_OUT, Easing.QUAD_IN).build())
                .setLifetime(lifetime)
                .setRandomOffset(0.018D, 0.018D, 0.018D)
                .setRandomMotion(0.006D, 0.008D, 0.006D)
                .addMotion(motion)
                .enableNoClip()
                .enableForcedSpawn()
                .spawn(world, pos.x, pos.y, pos.z);
    }

    /**
     * Bright additive foam sparkle that fades from 0.72 to 0.22 and halves its scale.
     */
    private static void spawnLodestoneWaterFoam(Level world, Vec3 pos, Vec3 motion, float scale, int lifetime)
    {
        WorldParticleBuilder.create(LodestoneParticleTypes.SPARKLE_PARTICLE.get())
                .setRenderType(LodestoneWorldParticleRenderType.ADDITIVE)
                .setColorData(ColorParticleData.create(new java.awt.Color(230, 252, 255), new java.awt.Color(116, 211, 255)).setCoefficient(0.80F).setEasing(Easing.QUAD_OUT).build())
                .setTransparencyData(GenericParticleData.create(0.72F, 0.22F, 0.0F).setEasing(Easing.SINE_OUT).build())
                .setScaleData(GenericParticleData.create(scale, scale * 0.50F, 0.0F).setEasing(Easing.QUAD_OUT, Easing.QUAD_IN).build())
                .setLifetime(lifetime)
                .setRandomOffset(0.015D, 0.015D, 0.015D)
                .addMotion(motion)
                .enableNoClip()
                .enableForcedSpawn()
                .spawn(world, pos.x, pos.y, pos.z);
    }

    /**
     * Dispatches one ability visual by id. The water wave takes a horizontal forward from yaw so
     * it runs along the ground, while the others use the full view direction including pitch, with
     * side taken from the cross product with up.
     */
    private static void renderAbilityVisual(BufferBuilder buffer, Matrix4f matrix, List<GrassChunk> grassChunks, AbstractClientPlayer player, Vec3 pos, AbilityVisualState ability, int age, float tickDelta) {
        Vec3 forward = ability.abilityId() == ABILITY_WATER_WAVE ? forward(player.getViewYRot(tickDelta)) : viewForward(player, tickDelta);
        Vec3 side = ability.abilityId() == ABILITY_WATER_WAVE ? horizontalSide(forward) : sideForForward(forward);
        Vec3 center = pos.add(0.0D, 1.25D, 0.0D);

        switch(ability.abilityId()) {
            case ABILITY_EARTH_SHRAPNEL -> renderEarthShrapnelAbility(buffer, matrix, grassChunks, pos, center, forward, side, ability, age);
            case ABILITY_WATER_WAVE -> renderWaterWaveAbility(buffer, matrix, pos, forward, side, age);
            case ABILITY_FIRE_SPLIT_SHOT -> renderFireSplitShotAbility(buffer, matrix, player, pos, center, forward, side, ability, age);
            case ABILITY_WATER_HOMING_PROJECTILES -> renderWaterHomingProjectilesAbility(buffer, matrix, player, pos, center, forward, side, ability, age);
            case ABILITY_WATER_PROJECTILE_GUARD -> renderWaterProjectileGuardAbility(buffer, matrix, player, pos, center, forward, side, ability, age);
            case ABILITY_EARTH_LAUNCH_CARRY -> renderEarthLaunchCarryAbility(buffer, matrix, grassChunks, pos, center, forward, side, ability, age);
            case ABILITY_EARTH_LAUNCH_THROW -> renderEarthLaunchThrowAbility(buffer, matrix, grassChunks, player, pos, center, forward, side, ability, age);
            default -> {
            }
        }
    }

    /**
     * Particle counterpart of renderAbilityVisual, using the non-interpolated yaw and pitch
     * because it runs once per tick.
     */
    private static void spawnLodestoneAbilityLayer(Level world, AbstractClientPlayer player, AbilityVisualState ability, int age) {
        Vec3 pos = player.position();
        Vec3 forward = ability.abilityId() == ABILITY_WATER_WAVE ? forward(player.getYRot()) : viewForward(player);
        Vec3 side = ability.abilityId() == ABILITY_WATER_WAVE ? horizontalSide(forward) : sideForForward(forward);
        Vec3 center = pos.add(0.0D, 1.25D, 0.0D);

        switch(ability.abilityId()) {
            case ABILITY_EARTH_SHRAPNEL -> spawnLodestoneEarthShrapnel(world, pos, center, forward, side, ability, age);
            case ABILITY_WATER_WAVE -> spawnLodestoneWaterWave(world, pos, forward, side, age);
            case ABILITY_FIRE_SPLIT_SHOT -> spawnLodestoneSplitShot(world, player, pos, center, forward, side, ability, age);
            case ABILITY_WATER_HOMING_PROJECTILES -> spawnLodestoneWaterHomingProjectiles(world, player, pos, center, forward, side, ability, age);
            case ABILITY_WATER_PROJECTILE_GUARD -> spawnLodestoneWaterProjectileGuard(world, player, pos, center, forward, side, ability, age);
            case ABILITY_EARTH_LAUNCH_CARRY -> spawnLodestoneEarthLaunchCarry(world, pos, center, forward, side, ability, age);
            case ABILITY_EARTH_LAUNCH_THROW -> spawnLodestoneEarthLaunchThrow(world, player, pos, center, forward, side, ability, age);
            default -> {
            }
        }
    }

    /**
     * Draws the shrapnel volley: each spent ball gathers in front of the player, shatters at its
     * volley delay plus 6 ticks, and throws 12 fragments that fly 22 ticks each toward ground
     * points ahead, with bursts where they land. Nothing is drawn when no balls were spent.
     */
    private static void renderEarthShrapnelAbility(BufferBuilder buffer, Matrix4f matrix, List<GrassChunk> grassChunks, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        int chunks = Math.max(0, ability.earthBallsSpent());
        if(chunks <= 0) return;

        // Range grows with ball count and caps at 12. Example: 6 balls give 90 + 110 * 0.5 = 145
        // blocks, and 12 or more give 200.
        double range = 90.0D + 110.0D * Math.min(1.0D, chunks / 12.0D);
        Vec3 shotStart = pos.add(0.0D, 1.2D, 0.0D).add(forward.scale(2.0D));
        for(int ball = 0; ball < chunks; ball++) {
            Vec3 ballSource = earthVolleySource(center, forward, side, ball, chunks, age);
            // Example with 6 balls: half is 3, so ball 0 shatters at age 14 + 6 = 20 and ball 4 at
            // 30 + 2 + 6 = 38.
            int shatterAge = age - (earthVolleyDelay(ball, chunks) + 6);
            if(shatterAge < 0) {
                grassChunks.add(new GrassChunk(ballSource, 0.34D + (ball % 3) * 0.040D));
            } else {
                if(shatterAge < 10) {
                    float crack = ease(Mth.clamp(shatterAge / 10.0F, 0.0F, 1.0F));
                    renderExplosionBurst(buffer, matrix, ballSource, 0.34D + crack * 1.25D, 0.85F - crack * 0.35F);
                }

                for(int shard = 0; shard < EARTH_SHRAPNEL_FRAGMENTS_PER_BALL; shard++) {
                    // A shard launches at its ball's volley delay plus 7 plus its own index, one
                    // tick after the shatter at the earliest. Example: ball 0, shard 11 launches
                    // at 14 + 7 + 11 = 32.
                    int delay = earthFragmentDelay(ball, shard, chunks);
                    float travel = ease(Mth.clamp((age - delay) / (float) EARTH_FRAGMENT_FLIGHT_TICKS, 0.0F, 1.0F));
                    Vec3 direction = earthFragmentDirection(forward, side, ball, shard, chunks);
                    double distance = earthFragmentDistance(ball, shard, range);
                    Vec3 impact = groundVisualImpact(shotStart.add(direction.scale(distance)));

                    double fragmentSize = 0.080D + (shard % 4) * 0.018D;
                    // In flight, the fragment is drawn as a cube with a smaller trailing cube 0.12
                    // of the flight behind it, joined by a thin beam.
                    if(age >= delay && travel < 1.0F) {
                        Vec3 current = earthFragmentProjectilePoint(ballSource, impact, travel, side, ball, shard);
                        Vec3 previous = earthFragmentProjectilePoint(ballSource, impact, Math.max(0.0F, travel - 0.12F), side, ball, shard);
                        grassChunks.add(new GrassChunk(current, fragmentSize));
                        grassChunks.add(new GrassChunk(previous, fragmentSize * 0.60D));
                        renderBeam(buffer, matrix, previous, current.subtract(previous), previous.distanceTo(current), 0.026D, withAlpha(EARTH_LIGHT, 0.82F));
                    } else if(age < delay && shatterAge >= 0 && shatterAge < 18 && shard % 2 == 0) {
                        Vec3 staging = ballSource.add(direction.scale(0.18D + shatterAge * 0.035D));
                        grassChunks.add(new GrassChunk(staging, fragmentSize * 1.15D));
                    }

                    int impactAge = age - (delay + EARTH_FRAGMENT_FLIGHT_TICKS);
                    // Only every third shard draws an impact burst, for its first 11 ticks after
                    // landing, which limits the ring count.
                    if(impactAge >= 0 && impactAge < 11 && shard % 3 == 0) {
                        float burst = ease(Mth.clamp(impactAge / 11.0F, 0.0F, 1.0F));
                        renderExplosionBurst(buffer, matrix, impact, 0.55D + burst * 3.40D, 1.0F - burst * 0.42F);
                        renderExplosionBurst(buffer, matrix, impact.add(0.0D, 0.25D, 0.0D), 0.35D + burst * 2.20D, 0.78F - burst * 0.40F);
                    }
                }
            }
        }
    }

    /**
     * Draws a wall of water moving away from the player: it appears over 12 ticks, and from age 8
     * the front travels from 3.5 to 87.5 blocks over 72 ticks while the width grows from 5.5 to
     * 17. Height peaks mid-travel; at travel 0.5 and full appear it is 3.2 + 2.8 = 6 blocks.
     */
    private static void renderWaterWaveAbility(BufferBuilder buffer, Matrix4f matrix, Vec3 pos, Vec3 forward, Vec3 side, int age) {
        float appear = ease(Mth.clamp(age / 12.0F, 0.0F, 1.0F));
        float travel = ease(Mth.clamp((age - 8) / 72.0F, 0.0F, 1.0F));
        if(appear <= 0.0F) return;

        double front = 3.5D + travel * 84.0D;
        double width = 5.5D + travel * 11.5D;
        double height = (3.2D + Math.sin(travel * Math.PI) * 2.8D) * appear;
        // Seventeen lanes span from -width to +width; every even lane also gets a foam bar along
        // the crest.
        for(int lane = -8; lane <= 8; lane++) {
            double sideOffset = lane / 8.0D * width;
            Vec3 base = pos.add(forward.scale(front)).add(side.scale(sideOffset)).add(0.0D, 0.25D, 0.0D);
            Vec3 crest = base.add(forward.scale(1.5D + appear)).add(0.0D, height, 0.0D);
            Vec3 crash = base.add(forward.scale(5.6D)).add(0.0D, height * 0.35D, 0.0D);
            float intensity = appear * (0.92F - travel * 0.18F);
            renderWaterStream(buffer, matrix, base, crest, crash, age, lane + 11, intensity);
            if(lane % 2 == 0) renderBeam(buffer, matrix, crest, side.scale(width / 10.0D), width / 10.0D, 0.12D, withAlpha(WATER_FOAM, intensity * 0.65F));
        }

        // Seven tall sheets of deep water stand 1 block ahead of the front, spread over 72 percent
        // of the width, to fill in the face of the wave.
        for(int sheet = -3; sheet <= 3; sheet++) {
            double sideOffset = sheet / 3.0D * width * 0.72D;
            Vec3 base = pos.add(forward.scale(front + 1.0D)).add(side.scale(sideOffset)).add(0.0D, 0.15D, 0.0D);
            Vec3 top = base.add(0.0D, height * 0.84D, 0.0D);
            renderBeam(buffer, matrix, base, top.subtract(base), base.distanceTo(top), 0.26D, withAlpha(WATER_DEEP, appear * 0.34F));
        }
    }

    /**
     * Draws five fire bolts launched 8 ticks apart from slots on the fire ring, each flying 36
     * ticks to its target and bursting for 16 ticks from its delay plus 34. Example: bolt 2 has
     * delay 24, lands at age 60 and bursts from 58 to 73.
     */
    private static void renderFireSplitShotAbility(BufferBuilder buffer, Matrix4f matrix, AbstractClientPlayer player, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        for(int i = 0; i < 5; i++) {
            int delay = 8 + i * 8;
            float travel = ease(Mth.clamp((age - delay) / 36.0F, 0.0F, 1.0F));
            // Bolts that have not launched yet are not drawn.
            if(travel <= 0.0F) continue;

            double angle = age * 0.116D + Math.PI * 2.0D * i / 5.0D;
            Vec3 start = ringPoint(center, 3.05D, 0.08D, angle);
            Vec3 target = fireSplitTarget(player, pos, forward, side, i, ability);
            // Bolts curve sideways by their index around the middle one, and their arc height bobs
            // over time.
            Vec3 control = start.lerp(target, 0.38D).add(side.scale((i - 2) * 2.4D)).add(0.0D, 2.0D + Math.sin(age * 0.090D + i) * 0.75D, 0.0D);
            Vec3 current = bezier(start, control, target, travel);
            renderFlameCurve(buffer, matrix, start, control, current, 18, 0.24D, age, 400 + i * 31, 1.0F);
            if(age >= delay + 34 && age < delay + 50) {
                float burst = ease(Mth.clamp((age - delay - 34) / 16.0F, 0.0F, 1.0F));
                renderFireBurst(buffer, matrix, target, 0.50D + burst * 1.80D, 1.0F - burst * 0.68F);
            }
        }
    }

    /**
     * Draws five water streams launched 5 ticks apart from the water ring, each flying 26 ticks to
     * its target and bursting for 16 ticks from its delay plus 24.
     */
    private static void renderWaterHomingProjectilesAbility(BufferBuilder buffer, Matrix4f matrix, AbstractClientPlayer player, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        for(int i = 0; i < 5; i++) {
            int delay = 4 + i * 5;
            float travel = ease(Mth.clamp((age - delay) / 26.0F, 0.0F, 1.0F));
            if(travel <= 0.0F) continue;

            double angle = -age * 0.120D + Math.PI * 2.0D * i / 5.0D;
            Vec3 start = waterRingPoint(center, 3.42D, 0.52D, angle, age, i);
            Vec3 target = waterHomingTarget(player, pos, forward, side, i, ability);
            Vec3 control = start.lerp(target, 0.42D).add(side.scale((i - 2) * 1.35D)).add(0.0D, 1.35D + Math.sin(age * 0.160D + i) * 0.45D, 0.0D);
            Vec3 current = bezier(start, control, target, travel);
            renderWaterStream(buffer, matrix, start, control, current, age, 570 + i * 19, 1.0F);
            // A second, fainter stream 0.08 blocks higher with a shifted age gives the stream a
            // layered look and alternates its foam.
            renderWaterStream(buffer, matrix, start.add(0.0D, 0.08D, 0.0D), control, current, age + 7, 620 + i * 23, 0.52F);
            if(age >= delay + 24 && age < delay + 40) {
                float burst = ease(Mth.clamp((age - delay - 24) / 16.0F, 0.0F, 1.0F));
                renderWaterBurst(buffer, matrix, target, 0.42D + burst * 1.65D, 1.0F - burst * 0.62F);
            }
        }
    }

    /**
     * Draws a single water stream from the ring to target slot 0, arriving within 18 ticks and
     * bursting from age 16 to 31.
     */
    private static void renderWaterProjectileGuardAbility(BufferBuilder buffer, Matrix4f matrix, AbstractClientPlayer player, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        float travel = ease(Mth.clamp(age / 18.0F, 0.0F, 1.0F));
        if(travel <= 0.0F) return;

        // The start angle turns at -0.18 radians per tick from a fixed offset.
        double angle = -age * 0.180D + 2.1362830044410597D;
        Vec3 start = waterRingPoint(center, 3.46D, 0.52D, angle, age, 0);
        Vec3 target = waterHomingTarget(player, pos, forward, side, 0, ability);
        Vec3 control = start.lerp(target, 0.50D).add(side.scale(Math.sin(age * 0.180D) * 0.75D)).add(0.0D, 0.90D + Math.sin(age * 0.130D) * 0.25D, 0.0D);
        Vec3 current = bezier(start, control, target, travel);
        renderWaterStream(buffer, matrix, start, control, current, age, 760, 1.0F);
        renderWaterStream(buffer, matrix, start.add(0.0D, 0.06D, 0.0D), control, current, age + 5, 780, 0.46F);
        if(age >= 16 && age < 32) {
            float burst = ease(Mth.clamp((age - 16) / 16.0F, 0.0F, 1.0F));
            renderWaterBurst(buffer, matrix, target, 0.28D + burst * 1.15D, 0.82F - burst * 0.52F);
        }
    }

    /**
     * For the first 36 ticks, draws a burst at each of the three places the earth is ripped from;
     * each burst grows for 24 ticks and then holds its size.
     */
    private static void renderEarthLaunchCarryAbility(BufferBuilder buffer, Matrix4f matrix, List<GrassChunk> grassChunks, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        int chunkSize = earthLaunchChunkSize(ability);
        double visualSize = earthLaunchVisualSize(chunkSize);
        for(int i = 0; i < 3; i++) {
            Vec3 source = earthLaunchRipSource(pos, forward, side, ability, i, chunkSize);
            if(age < 36) {
                float burst = ease(Mth.clamp(age / 24.0F, 0.0F, 1.0F));
                renderExplosionBurst(buffer, matrix, source, visualSize * (0.72D + burst * 1.35D), 0.78F * (1.0F - burst * 0.42F));
            }
        }
    }

    /**
     * Draws the landing bursts of three thrown chunks. The chunks launch 7 ticks apart (10 for the
     * largest size) after a 4-tick delay and burst for 22 ticks after landing. Example: chunk size
     * 8 flies 34 ticks, so chunk 2 with delay 18 lands at age 52 and bursts until 73.
     */
    private static void renderEarthLaunchThrowAbility(BufferBuilder buffer, Matrix4f matrix, List<GrassChunk> grassChunks, AbstractClientPlayer player, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        int chunkSize = earthLaunchChunkSize(ability);
        double visualSize = earthLaunchVisualSize(chunkSize);
        int flightTicks = earthLaunchFlightTicks(chunkSize);
        for(int i = 0; i < 3; i++) {
            int delay = 4 + i * (chunkSize == 16 ? 10 : 7);
            Vec3 target = earthLaunchTarget(player, pos, forward, side, i, ability, chunkSize);
            int impactAge = age - delay - flightTicks;
            if(impactAge < 0 || impactAge >= 22) continue;

            float burst = ease(Mth.clamp(impactAge / 22.0F, 0.0F, 1.0F));
            renderExplosionBurst(buffer, matrix, target, visualSize * (1.60D + burst * 3.20D), 1.0F - burst * 0.48F);
            renderExplosionBurst(buffer, matrix, target.add(0.0D, 0.45D, 0.0D), visualSize * (1.0D + burst * 2.10D), 0.76F - burst * 0.38F);
        }
    }

    /**
     * Particle trail for the shrapnel: only even shards spawn, and only while in flight, moving
     * toward the point 0.06 further along their path.
     */
    private static void spawnLodestoneEarthShrapnel(Level world, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        int chunks = Math.max(0, ability.earthBallsSpent());
        if(chunks <= 0) return;

        double range = 90.0D + 110.0D * Math.min(1.0D, chunks / 12.0D);
        Vec3 shotStart = pos.add(0.0D, 1.2D, 0.0D).add(forward.scale(2.0D));
        for(int ball = 0; ball < chunks; ball++) {
            Vec3 ballSource = earthVolleySource(center, forward, side, ball, chunks, age);
            for(int shard = 0; shard < EARTH_SHRAPNEL_FRAGMENTS_PER_BALL; shard += 2) {
                int delay = earthFragmentDelay(ball, shard, chunks);
                float travel = ease(Mth.clamp((age - delay) / (float) EARTH_FRAGMENT_FLIGHT_TICKS, 0.0F, 1.0F));
                if(travel <= 0.0F || travel >= 1.0F) continue;
                Vec3 direction = earthFragmentDirection(forward, side, ball, shard, chunks);
                Vec3 impact = groundVisualImpact(shotStart.add(direction.scale(earthFragmentDistance(ball, shard, range))));
                Vec3 current = earthFragmentProjectilePoint(ballSource, impact, travel, side, ball, shard);
                Vec3 next = earthFragmentProjectilePoint(ballSource, impact, Math.min(1.0F, travel + 0.06F), side, ball, shard);
                spawnLodestoneEarthPebble(world, current, next.subtract(current).normalize().scale(0.13D), 0.10F, 13, 0.92F);
                if((age + ball + shard) % 2 == 0) spawnLodestoneEarthDust(world, current, next.subtract(current).normalize().scale(0.06D), 0.28F, 14, 0.58F);
            }
        }
    }

    /**
     * Fourteen droplets per tick spread across the wave crest, drifting forward and slightly down.
     */
    private static void spawnLodestoneWaterWave(Level world, Vec3 pos, Vec3 forward, Vec3 side, int age) {
        float appear = ease(Mth.clamp(age / 12.0F, 0.0F, 1.0F));
        float travel = ease(Mth.clamp((age - 8) / 72.0F, 0.0F, 1.0F));
        if(appear <= 0.0F) return;

        double front = 3.5D + travel * 84.0D;
        double width = 5.5D + travel * 11.5D;
        double height = (3.2D + Math.sin(travel * Math.PI) * 2.8D) * appear;
        for(int i = 0; i < 14; i++) {
            double sideOffset = ((i / 13.0D) * 2.0D - 1.0D) * width;
            Vec3 crest = pos.add(forward.scale(front + 1.5D)).add(side.scale(sideOffset)).add(0.0D, height, 0.0D);
            Vec3 motion = forward.scale(0.080D).add(0.0D, -0.010D, 0.0D).add(randomTiny(world, 0.020D));
            spawnLodestoneWaterDroplet(world, crest, motion, 0.32F + world.random.nextFloat() * 0.08F, 18, 0.90F);
            if((age + i) % 4 == 0) spawnLodestoneWaterFoam(world, crest.add(0.0D, 0.05D, 0.0D), motion, 0.10F, 12);
        }
    }

    /**
     * Flame particles follow each bolt only while it is in flight; the control point uses a
     * constant 2-block lift, unlike the bobbing lift in the drawn curve.
     */
    private static void spawnLodestoneSplitShot(Level world, AbstractClientPlayer player, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        for(int i = 0; i < 5; i++) {
            int delay = 8 + i * 8;
            float travel = ease(Mth.clamp((age - delay) / 36.0F, 0.0F, 1.0F));
            if(travel <= 0.0F || travel >= 1.0F) continue;
            double angle = age * 0.116D + Math.PI * 2.0D * i / 5.0D;
            Vec3 start = ringPoint(center, 3.05D, 0.08D, angle);
            Vec3 target = fireSplitTarget(player, pos, forward, side, i, ability);
            Vec3 control = start.lerp(target, 0.38D).add(side.scale((i - 2) * 2.4D)).add(0.0D, 2.0D, 0.0D);
            Vec3 current = bezier(start, control, target, travel);
            Vec3 previous = bezier(start, control, target, Math.max(0.0D, travel - 0.08D));
            spawnLodestoneFlame(world, current, current.subtract(previous).normalize().scale(0.11D), 0.45F, 17, 1.0F);
        }
    }

    /**
     * Droplets follow each homing stream only in flight, with foam on every third tick per stream;
     * the control point uses a constant lift.
     */
    private static void spawnLodestoneWaterHomingProjectiles(Level world, AbstractClientPlayer player, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        for(int i = 0; i < 5; i++) {
            int delay = 4 + i * 5;
            float travel = ease(Mth.clamp((age - delay) / 26.0F, 0.0F, 1.0F));
            if(travel <= 0.0F || travel >= 1.0F) continue;
            double angle = -age * 0.120D + Math.PI * 2.0D * i / 5.0D;
            Vec3 start = waterRingPoint(center, 3.42D, 0.52D, angle, age, i);
            Vec3 target = waterHomingTarget(player, pos, forward, side, i, ability);
            Vec3 control = start.lerp(target, 0.42D).add(side.scale((i - 2) * 1.35D)).add(0.0D, 1.35D, 0.0D);
            Vec3 current = bezier(start, control, target, travel);
            Vec3 previous = bezier(start, control, target, Math.max(0.0D, travel - 0.07D));
            spawnLodestoneWaterDroplet(world, current, current.subtract(previous).normalize().scale(0.13D), 0.34F, 16, 0.95F);
            if((age + i) % 3 == 0) spawnLodestoneWaterFoam(world, current, randomTiny(world, 0.04D), 0.08F, 10);
        }
    }

    /**
     * Droplets follow the single guard stream only in flight, with foam on even ticks.
     */
    private static void spawnLodestoneWaterProjectileGuard(Level world, AbstractClientPlayer player, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        float travel = ease(Mth.clamp(age / 18.0F, 0.0F, 1.0F));
        if(travel <= 0.0F || travel >= 1.0F) return;
        double angle = -age * 0.180D + 2.1362830044410597D;
        Vec3 start = waterRingPoint(center, 3.46D, 0.52D, angle, age, 0);
        Vec3 target = waterHomingTarget(player, pos, forward, side, 0, ability);
        Vec3 control = start.lerp(target, 0.50D).add(0.0D, 0.90D, 0.0D);
        Vec3 current = bezier(start, control, target, travel);
        Vec3 previous = bezier(start, control, target, Math.max(0.0D, travel - 0.08D));
        spawnLodestoneWaterDroplet(world, current, current.subtract(previous).normalize().scale(0.15D), 0.36F, 15, 1.0F);
        if((age & 1) == 0) spawnLodestoneWaterFoam(world, current, randomTiny(world, 0.04D), 0.08F, 10);
    }

    /**
     * Particles for earth being pulled up and carried: each chunk moves from its rip source toward
     * its carry point as rip eases over 34 ticks, with heavy dust at the source for the first 30
     * ticks. Sizes grow with chunk size.
     */
    private static void spawnLodestoneEarthLaunchCarry(Level world, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        int chunkSize = earthLaunchChunkSize(ability);
        for(int i = 0; i < 3; i++) {
            Vec3 source = earthLaunchRipSource(pos, forward, side, ability, i, chunkSize);
            Vec3 follow = earthLaunchCarryPoint(pos, center, forward, side, i, chunkSize, age);
            float rip = ease(Mth.clamp(age / 34.0F, 0.0F, 1.0F));
            Vec3 chunk = source.lerp(follow, rip);
            spawnLodestoneEarthDust(world, chunk.add(randomTiny(world, 0.18D)), randomTiny(world, 0.035D).add(0.0D, 0.012D, 0.0D), 0.42F + chunkSize * 0.012F, 18, 0.72F);
            if(age < 30) spawnLodestoneEarthDust(world, source.add(randomTiny(world, 0.40D)), randomTiny(world, 0.080D).add(0.0D, 0.080D, 0.0D), 0.55F + chunkSize * 0.014F, 24, 0.84F);
            if((age + i) % 3 == 0) spawnLodestoneEarthPebble(world, chunk, randomTiny(world, 0.040D), 0.14F + chunkSize * 0.006F, 14, 0.84F);
        }
    }

    /**
     * Particles for thrown chunks: pebbles and dust follow each chunk in flight along a curve from
     * its current carry point to the target, and dust bursts at the target for 12 ticks after
     * landing.
     */
    private static void spawnLodestoneEarthLaunchThrow(Level world, AbstractClientPlayer player, Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, AbilityVisualState ability, int age) {
        int chunkSize = earthLaunchChunkSize(ability);
        int flightTicks = earthLaunchFlightTicks(chunkSize);
        for(int i = 0; i < 3; i++) {
            int delay = 4 + i * (chunkSize == 16 ? 10 : 7);
            if(age < delay) continue;
            float travel = ease(Mth.clamp((age - delay) / (float) flightTicks, 0.0F, 1.0F));
            Vec3 start = earthLaunchCarryPoint(pos, center, forward, side, i, chunkSize, age);
            Vec3 target = earthLaunchTarget(player, pos, forward, side, i, ability, chunkSize);
            Vec3 control = start.lerp(target, 0.38D).add(side.scale((i - 1) * (1.3D + chunkSize * 0.06D))).add(0.0D, 3.0D + chunkSize * 0.16D, 0.0D);
            if(travel > 0.0F && travel < 1.0F) {
                Vec3 current = bezier(start, control, target, travel);
                Vec3 previous = bezier(start, control, target, Math.max(0.0D, travel - 0.07D));
                Vec3 motion = current.subtract(previous).normalize().scale(0.14D);
                spawnLodestoneEarthPebble(world, current, motion, 0.22F + chunkSize * 0.010F, 16, 0.95F);
                spawnLodestoneEarthDust(world, current.add(randomTiny(world, 0.12D)), motion.scale(0.35D), 0.38F + chunkSize * 0.010F, 19, 0.78F);
            }
            int impactAge = age - delay - flightTicks;
            if(impactAge >= 0 && impactAge < 12) {
                spawnLodestoneEarthDust(world, target.add(randomTiny(world, 0.80D)), randomTiny(world, 0.12D).add(0.0D, 0.080D, 0.0D), 0.75F + chunkSize * 0.018F, 26, 0.92F);
                if((age + i) % 2 == 0) spawnLodestoneEarthPebble(world, target.add(randomTiny(world, 0.50D)), randomTiny(world, 0.11D).add(0.0D, 0.06D, 0.0D), 0.20F + chunkSize * 0.006F, 18, 0.90F);
            }
        }
    }

    /**
     * Gives each fragment a fixed direction from its indices alone, so it stays stable from frame
     * to frame. ballFan spreads balls from -1 to 1 and shardFan spreads shards from -1 to 1; the
     * sine and cosine terms add a scatter that repeats for the same indices. With a single ball
     * the divisor becomes 1 and ballFan is 0.
     */
    private static Vec3 earthFragmentDirection(Vec3 forward, Vec3 side, int ballIndex, int shardIndex, int totalBalls) {
        Vec3 up = side.cross(forward).normalize();
        double ballFan = (ballIndex - (totalBalls - 1) * 0.5D) / Math.max(1.0D, totalBalls - 1.0D);
        double shardFan = (shardIndex - 5.5D) / 5.5D;
        double sideSpread = ballFan * 0.74D + shardFan * 0.50D + Math.sin((ballIndex + 1) * (shardIndex + 2) * 0.73D) * 0.14D;
        double verticalSpread = Math.cos((ballIndex + 3) * (shardIndex + 1) * 0.61D) * 0.42D + ((shardIndex % 3) - 1) * 0.12D;
        return forward.add(side.scale(sideSpread)).add(up.scale(verticalSpread)).normalize();
    }

    /**
     * Example: ball 2 of 6 has volley delay 18, so its shard 5 launches at 18 + 7 + 5 = 30.
     */
    private static int earthFragmentDelay(int ballIndex, int shardIndex, int totalBalls) {
        return earthVolleyDelay(ballIndex, totalBalls) + 7 + shardIndex;
    }

    /**
     * A repeatable fraction from the indices sets how far along the range the fragment lands.
     * Example: ball 1, shard 2 gives (37 + 34 + 11) % 100 = 82, so with range 200 the distance is
     * 42 + 0.82 * 158 = 171.56 blocks.
     */
    private static double earthFragmentDistance(int ballIndex, int shardIndex, double range) {
        double hash = ((ballIndex * 37 + shardIndex * 17 + 11) % 100) / 100.0D;
        return 42.0D + hash * Math.max(28.0D, range - 42.0D);
    }

    /**
     * Drops a point onto the ground: scans down from its block for up to 160 blocks, but not below
     * the world's minimum build height, and returns 0.65 above the center of the first non-air
     * block. With no level or no such block the input point is returned; a point already inside a
     * solid block returns that block.
     */
    private static Vec3 groundVisualImpact(Vec3 pos) {
        Level world = Minecraft.getInstance().level;
        if(world == null) return pos;

        BlockPos base = BlockPos.containing(pos);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(base.getX(), base.getY(), base.getZ());
        int minY = Math.max(world.getMinBuildHeight(), base.getY() - 160);
        for(int y = base.getY(); y >= minY; y--) {
            mutable.set(base.getX(), y, base.getZ());
            if(!world.getBlockState(mutable).isAir()) return Vec3.atCenterOf(mutable).add(0.0D, 0.65D, 0.0D);
        }
        return pos;
    }

    /**
     * Position of a volley ball: over the first 14 ticks it moves from its slot on the tilted
     * earth ring (radius 2.55, tilt -0.48) to a fast orbit in front of the player, turning at 0.34
     * radians per tick across side and up.
     */
    private static Vec3 earthVolleySource(Vec3 center, Vec3 forward, Vec3 side, int index, int total, int age) {
        Vec3 up = side.cross(forward).normalize();
        double ringAngle = -age * 0.120D + Math.PI * 2.0D * index / Math.max(1, total);
        Vec3 ring = ringPoint(center, 2.55D, -0.48D, ringAngle).add(0.0D, Math.sin(age * 0.100D + index) * 0.050D, 0.0D);
        double batteryAngle = age * 0.340D + Math.PI * 2.0D * index / Math.max(1, total);
        Vec3 battery = center
                .add(forward.scale(1.20D + (index % 2) * 0.22D))
                .add(side.scale(Math.cos(batteryAngle) * (0.85D + (index % 3) * 0.08D)))
                .add(up.scale(Math.sin(batteryAngle) * 0.72D + ((index % 3) - 1) * 0.080D));
        float gather = ease(Mth.clamp(age / 14.0F, 0.0F, 1.0F));
        return ring.lerp(battery, gather);
    }

    /**
     * Splits the balls into two waves: the first half fires 2 ticks apart from age 14 and the rest
     * 2 ticks apart from age 30. Example with 5 balls: half is 3, so delays are 14, 16, 18, 30 and
     * 32. With 0 or 1 balls half becomes 1.
     */
    private static int earthVolleyDelay(int index, int total) {
        int half = Math.max(1, (total + 1) / 2);
        if(index < half) return 14 + index * 2;
        return 30 + (index - half) * 2;
    }

    /**
     * Point along a fragment's flight: a straight blend from source to impact plus a sideways
     * wobble of two full waves that dies out at impact, and an arch that peaks midway. Up falls
     * back to world up when side runs along the path.
     */
    private static Vec3 earthFragmentProjectilePoint(Vec3 source, Vec3 impact, float travel, Vec3 side, int ballIndex, int shardIndex) {
        Vec3 forward = impact.subtract(source).normalize();
        Vec3 up = side.cross(forward).normalize();
        if(up.lengthSqr() < 0.001D) up = new Vec3(0.0D, 1.0D, 0.0D);
        return source.lerp(impact, travel)
                .add(side.scale(Math.sin(travel * Math.PI * 4.0D + shardIndex) * 0.16D * (1.0D - travel)))
                .add(up.scale(Math.sin(travel * Math.PI) * (0.12D + (ballIndex % 3) * 0.040D)));
    }

    /**
     * Chooses a bolt target in order: a live living entity from the synced id, aimed at 58 percent
     * of its height; then a synced position not within 0.5 blocks of the origin; then the nearest
     * living entity ahead; and finally a fixed fan point ahead of the player.
     */
    private static Vec3 fireSplitTarget(AbstractClientPlayer player, Vec3 pos, Vec3 forward, Vec3 side, int index, AbilityVisualState ability) {
        int[] targetEntityIds = ability.targetEntityIds();
        if(index < targetEntityIds.length && targetEntityIds[index] >= 0) {
            Entity entity = player.level().getEntity(targetEntityIds[index]);
            if(entity instanceof LivingEntity target && target.isAlive()) return target.position().add(0.0D, target.getBbHeight() * 0.58D, 0.0D);
        }

        Vec3[] targetPositions = ability.targetPositions();
        if(index < targetPositions.length && targetPositions[index] != null && targetPositions[index].distanceToSqr(ability.origin()) > 0.25D) return targetPositions[index];

        // The search box extends 120 blocks along the view and is widened by 35 blocks sideways
        // and 18 vertically; the filter below trims it to entities 0 to 120 blocks ahead and
        // within 35 blocks of the view line.
        AABB box = player.getBoundingBox().expandTowards(forward.scale(120.0D)).inflate(35.0D, 18.0D, 35.0D);
        List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class, box, entity -> entity != player && entity.isAlive());
        Vec3 eye = player.getEyePosition();
        targets.removeIf(candidate -> {
            Vec3 toTarget = candidate.position().add(0.0D, candidate.getBbHeight() * 0.50D, 0.0D).subtract(eye);
            double along = toTarget.dot(forward);
            if(along <= 0.0D || along > 120.0D) return true;
            return toTarget.subtract(forward.scale(along)).length() > 35.0D;
        });
        // Sorted by distance from the eye; index modulo the list size spreads bolts over the found
        // targets. Example: with two targets, bolts 0 to 4 go to targets 0, 1, 0, 1, 0.
        targets.sort((a, b) -> Double.compare(a.distanceToSqr(eye), b.distanceToSqr(eye)));
        if(!targets.isEmpty()) {
            LivingEntity target = targets.get(index % targets.size());
            return target.position().add(0.0D, target.getBbHeight() * 0.58D, 0.0D);
        }
        // Fallback fan: 58 blocks ahead plus 9 per index, 8.5 blocks sideways per step from the
        // middle bolt. Example: bolt 0 lands 58 ahead, 17 to one side and 2.8 up.
        return pos.add(forward.scale(58.0D + index * 9.0D))
                .add(side.scale((index - 2) * 8.5D))
                .add(0.0D, 2.0D + Math.abs(index - 2) * 0.4D, 0.0D);
    }

    /**
     * Target for a water stream: any live entity from the synced id, aimed at its bounding-box
     * center; then a synced position not within 0.5 blocks of the origin; otherwise 38 + 8 * index
     * blocks ahead, spread 5.8 blocks sideways per step from the middle.
     */
    private static Vec3 waterHomingTarget(AbstractClientPlayer player, Vec3 pos, Vec3 forward, Vec3 side, int index, AbilityVisualState ability) {
        int[] targetEntityIds = ability.targetEntityIds();
        if(index < targetEntityIds.length && targetEntityIds[index] >= 0) {
            Entity entity = player.level().getEntity(targetEntityIds[index]);
            if(entity != null && entity.isAlive()) return entity.getBoundingBox().getCenter();
        }

        Vec3[] targetPositions = ability.targetPositions();
        if(index < targetPositions.length && targetPositions[index] != null && targetPositions[index].distanceToSqr(ability.origin()) > 0.25D) return targetPositions[index];
        return pos.add(forward.scale(38.0D + index * 8.0D)).add(side.scale((index - 2) * 5.8D)).add(0.0D, 1.3D, 0.0D);
    }

    /**
     * Chunk size by balls spent: 0 to 5 give 4, 6 to 11 give 8, and 12 or more give 16.
     */
    private static int earthLaunchChunkSize(AbilityVisualState ability) {
        int ballsSpent = ability.earthBallsSpent();
        if(ballsSpent >= 12) return 16;
        if(ballsSpent >= 6) return 8;
        return 4;
    }

    /**
     * Burst scale for each chunk size; any size other than 8 or 16 uses the smallest value.
     */
    private static double earthLaunchVisualSize(int chunkSize) {
        return switch(chunkSize) {
            case 8 -> 1.42D;
            case 16 -> 2.35D;
            default -> 0.82D;
        };
    }

    /**
     * Throw flight time in ticks for each chunk size; any size other than 8 or 16 uses 26.
     */
    private static int earthLaunchFlightTicks(int chunkSize) {
        return switch(chunkSize) {
            case 8 -> 34;
            case 16 -> 44;
            default -> 26;
        };
    }

    /**
     * Where a carried chunk floats: behind the player's center, three slots side by side with
     * index 1 in the middle and slightly higher, spacing widening with chunk size and each slot
     * bobbing on its own phase. Example: index 0, size 4, age 0 sits 2.75 blocks behind and -1.05
     * blocks sideways.
     */
    private static Vec3 earthLaunchCarryPoint(Vec3 pos, Vec3 center, Vec3 forward, Vec3 side, int index, int chunkSize, int age) {
        Vec3 up = side.cross(forward).normalize();
        if(up.lengthSqr() < 0.001D) up = new Vec3(0.0D, 1.0D, 0.0D);
        double phase = age * 0.055D + index * 2.17D;
        double distance = 2.75D + index * (0.72D + chunkSize * 0.045D) + Math.sin(phase * 1.3D) * 0.48D;
        double sideOffset = (index - 1) * (1.35D + chunkSize * 0.080D) + Math.cos(phase) * 0.62D;
        double lift = 0.38D + Math.sin(phase * 1.6D) * 0.46D + (index == 1 ? 0.25D : 0.0D);
        return center.subtract(forward.scale(distance)).add(side.scale(sideOffset)).add(up.scale((index - 1) * 0.34D + Math.sin(phase * 0.80D) * 0.18D)).add(forward.scale(Math.cos(phase * 0.70D) * 0.28D)).add(0.0D, lift, 0.0D);
    }

    /**
     * Where a chunk is torn from: a synced position when set, otherwise a spot behind the player
     * that moves further back and wider per index as chunk size grows, 0.2 blocks below the feet.
     */
    private static Vec3 earthLaunchRipSource(Vec3 pos, Vec3 forward, Vec3 side, AbilityVisualState ability, int index, int chunkSize) {
        Vec3[] targetPositions = ability.targetPositions();
        if(index < targetPositions.length && targetPositions[index] != null && targetPositions[index].distanceToSqr(ability.origin()) > 0.25D) return targetPositions[index];
        return pos.subtract(forward.scale(2.2D + index * (chunkSize * 0.42D + 1.0D))).add(side.scale((index - 1) * (chunkSize * 0.48D + 0.8D))).add(0.0D, -0.20D, 0.0D);
    }

    /**
     * Landing point of a thrown chunk: a synced position when set, otherwise a ground point 60 +
     * 4.5 * size blocks ahead, spaced sideways by index.
     */
    private static Vec3 earthLaunchTarget(AbstractClientPlayer player, Vec3 pos, Vec3 forward, Vec3 side, int index, AbilityVisualState ability, int chunkSize) {
        Vec3[] targetPositions = ability.targetPositions();
        if(index < targetPositions.length && targetPositions[index] != null && targetPositions[index].distanceToSqr(ability.origin()) > 0.25D) return targetPositions[index];
        Vec3 fallback = pos.add(forward.scale(60.0D + chunkSize * 4.5D)).add(side.scale((index - 1) * (4.0D + chunkSize * 0.35D))).add(0.0D, 1.2D, 0.0D);
        return groundVisualImpact(fallback);
    }

    /**
     * Three stacked rings in earth and fire colors: a flat outer ring, then two smaller tilted
     * rings whose spin angle equals their radius, so they turn as the burst grows.
     */
    private static void renderExplosionBurst(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double radius, float intensity) {
        renderRing(buffer, matrix, center, radius, 0.0D, 0.0D, 28, 0.080D, withAlpha(EARTH_LIGHT, intensity));
        renderRing(buffer, matrix, center.add(0.0D, 0.16D, 0.0D), radius * 0.72D, Math.PI / 3.0D, radius, 22, 0.055D, withAlpha(EARTH, intensity * 0.75F));
        renderRing(buffer, matrix, center.add(0.0D, 0.25D, 0.0D), radius * 0.52D, -Math.PI / 4.0D, radius * 0.40D, 18, 0.045D, withAlpha(FIRE_ORANGE, intensity * 0.48F));
    }

    /**
     * Gold flat ring plus a smaller tilted orange ring, as for the explosion burst but in fire
     * colors.
     */
    private static void renderFireBurst(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double radius, float intensity) {
        renderRing(buffer, matrix, center, radius, 0.0D, 0.0D, 32, 0.095D, withAlpha(FIRE_GOLD, intensity));
        renderRing(buffer, matrix, center.add(0.0D, 0.18D, 0.0D), radius * 0.74D, 1.121997376282069D, radius, 24, 0.070D, withAlpha(FIRE_ORANGE, intensity * 0.78F));
    }

    /**
     * Three water-colored rings, the last one set 0.08 below the center and spun against the burst
     * radius.
     */
    private static void renderWaterBurst(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double radius, float intensity) {
        renderRing(buffer, matrix, center, radius, 0.0D, 0.0D, 34, 0.080D, withAlpha(WATER, intensity));
        renderRing(buffer, matrix, center.add(0.0D, 0.12D, 0.0D), radius * 0.72D, 1.208304866765305D, radius, 26, 0.052D, withAlpha(WATER_FOAM, intensity * 0.82F));
        renderRing(buffer, matrix, center.add(0.0D, -0.08D, 0.0D), radius * 0.48D, -Math.PI / 3.0D, -radius, 20, 0.044D, withAlpha(WATER_CORE, intensity * 0.64F));
    }

    /**
     * Draws the five body jets with the same charge and fade curves as the particle version; the
     * foot jets are 0.82 as long and 8 percent fainter.
     */
    private static void renderFireJets(BufferBuilder buffer, Matrix4f matrix, BodyAnchors anchors, Vec3 side, Vec3 forward, int age)
    {
        float charge = ease(Mth.clamp(age / 60.0F, 0.0F, 1.0F));
        float fade = 1.0F - ease(Mth.clamp((age - 100) / 4.0F, 0.0F, 1.0F));
        double length = (4.0D + charge * 3.5D) * FIRE_JET_RANGE_MULTIPLIER;
        double width = 0.130D + charge * 0.080D;
        renderFlameStream(buffer, matrix, anchors.mouth, new Vec3(0.0D, 1.0D, 0.0D).add(forward.scale(0.20D)), length, width, age, 2, fade);
        renderFlameStream(buffer, matrix, anchors.leftHand, side.scale(-1.0D).add(0.0D, 0.22D, 0.0D), length, width, age, 17, fade);
        renderFlameStream(buffer, matrix, anchors.rightHand, side.add(0.0D, 0.22D, 0.0D), length, width, age, 31, fade);
        renderFlameStream(buffer, matrix, anchors.leftFoot, side.scale(-0.25D).add(0.0D, -1.0D, 0.0D), length * 0.82D, width, age, 43, fade * 0.92F);
        renderFlameStream(buffer, matrix, anchors.rightFoot, side.scale(0.25D).add(0.0D, -1.0D, 0.0D), length * 0.82D, width, age, 59, fade * 0.92F);
    }

    /**
     * Chains 20 flame segments along one wavy stream, each joining the previous point to the next;
     * nothing is drawn for a zero direction, a non-positive length or no intensity.
     */
    private static void renderFlameStream(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 direction, double length, double width, int age, int seed, float intensity)
    {
        Vec3 dir = direction.normalize();
        if(dir.lengthSqr() < 0.0001D || length <= 0.0D || intensity <= 0.0F) return;

        Vec3 normalA = perpendicular(dir);
        Vec3 normalB = dir.cross(normalA).normalize();
        Vec3 previous = start;
        for(int i = 1; i <= FIRE_STREAM_SEGMENTS; i++)
        {
            double t = i / (double) FIRE_STREAM_SEGMENTS;
            Vec3 next = flameStreamPoint(start, dir, normalA, normalB, length, t, age, seed);
            double segmentWidth = flameStreamWidth(width, t, age, seed + i);
            renderFlameSegment(buffer, matrix, previous, next, segmentWidth, age, seed + i, intensity);
            previous = next;
        }
    }

    /**
     * Direction order matches the anchor order mouth, left hand, right hand, left foot, right
     * foot: up and slightly forward, out to each side and slightly up, and down with a small
     * sideways lean.
     */
    private static Vec3[] bodyFireDirections(Vec3 side, Vec3 forward) {
        return new Vec3[] {
                new Vec3(0.0D, 1.0D, 0.0D).add(forward.scale(0.20D)).normalize(),
                side.scale(-1.0D).add(0.0D, 0.22D, 0.0D).normalize(),
                side.add(0.0D, 0.22D, 0.0D).normalize(),
                side.scale(-0.25D).add(0.0D, -1.0D, 0.0D).normalize(),
                side.scale(0.25D).add(0.0D, -1.0D, 0.0D).normalize()
        };
    }

    /**
     * Draws each jet tip curving into a break point near the body ring, with the same geometry as
     * the breakaway particles.
     */
    private static void renderFireBreakaway(BufferBuilder buffer, Matrix4f matrix, BodyAnchors anchors, Vec3 side, Vec3 forward, Vec3 center, int age)
    {
        float breakaway = ease(Mth.clamp((age - FIRE_DISCONNECT_START) / 18.0F, 0.0F, 1.0F));
        Vec3[] starts = {anchors.mouth, anchors.leftHand, anchors.rightHand, anchors.leftFoot, anchors.rightFoot};
        Vec3[] dirs = bodyFireDirections(side, forward);
        double length = (4.0D + ease(Mth.clamp(age / 60.0F, 0.0F, 1.0F)) * 3.5D) * FIRE_JET_RANGE_MULTIPLIER;
        double spin = age * 0.120D;
        for(int i = 0; i < starts.length; i++)
        {
            double angle = spin + Math.PI * 2.0D * i / starts.length;
            Vec3 breakPoint = ringPoint(center, 1.15D + breakaway * 0.82D, 0.08D, angle - 0.35D + breakaway * 0.18D);
            Vec3 tip = starts[i].add(dirs[i].scale(length * (i >= 3 ? 0.82D : 1.0D)));
            Vec3 control = tip.lerp(breakPoint, 0.48D).add(radial(angle).scale(0.65D + breakaway * 0.70D)).add(0.0D, 0.80D + breakaway * 0.75D, 0.0D);
            renderFlameCurve(buffer, matrix, tip, control, breakPoint, 14, 0.180D, age, 140 + i * 13, 1.0F);
        }
    }

    /**
     * Draws the pillar-cutting flames as curves from each impact point into the growing ring, with
     * widths thickening as cut progresses.
     */
    private static void renderPillarCuttingFire(BufferBuilder buffer, Matrix4f matrix, VisualState state, Vec3 center, int age)
    {
        float cut = ease(Mth.clamp((age - EARTH_SHATTER_START) / 46.0F, 0.0F, 1.0F));
        double spin = age * 0.130D;
        for(int pillar = 0; pillar < 2; pillar++)
        {
            for(int strip = 0; strip < 4; strip++)
            {
                double angle = spin + pillar * Math.PI + strip * 0.62D;
                Vec3 impact = pillarFireImpactPoint(state, pillar, strip, cut);
                Vec3 target = ringPoint(center, 2.2D + cut * 1.18D, 0.10D, angle + cut * 0.75D);
                Vec3 control = impact.lerp(target, 0.44D).add(radial(angle - 0.75D).scale(1.55D + cut * 1.20D)).add(0.0D, 0.80D + cut * 1.50D, 0.0D);
                renderFlameCurve(buffer, matrix, impact, control, target, 13, 0.160D + cut * 0.040D, age, 210 + pillar * 23 + strip * 7, 1.0F);
            }
        }
    }

    /**
     * Draws the fire ring as it forms: five feeding curves bring flame to the ring while each
     * stream's arc grows around its slot, and a full ring is laid over them once form passes 0.96.
     */
    private static void renderFireRing(BufferBuilder buffer, Matrix4f matrix, BodyAnchors anchors, Vec3 center, int age)
    {
        float form = ease(Mth.clamp((age - FIRE_BEND_START) / 62.0F, 0.0F, 1.0F));
        double radius = Mth.lerp(form, 1.25D, 3.05D);
        double tilt = 0.10D;
        double spin = age * 0.120D;
        Vec3[] starts = {anchors.mouth, anchors.leftHand, anchors.rightHand, anchors.leftFoot, anchors.rightFoot};
        for(int i = 0; i < starts.length; i++)
        {
            double angle = spin + Math.PI * 2.0D * i / starts.length;
            Vec3 target = ringPoint(center, radius, tilt, angle + form * 0.45D);
            Vec3 detachedStart = ringPoint(center, Mth.lerp(form, 1.28D, radius * 0.82D), tilt, angle - 0.42D + form * 0.28D);
            Vec3 control = detachedStart.lerp(target, 0.48D).add(radial(angle - 0.55D).scale(1.95D * (0.25D + form))).add(ringTangent(tilt, angle).scale(0.85D * (1.0D - form * 0.25D))).add(0.0D, 1.10D + 1.35D * form, 0.0D);
            // The feeding curves stop at the water pull start while the arcs keep growing.
            if(age < WATER_PULL_START) renderFlameCurve(buffer, matrix, detachedStart, control, target, 15, 0.180D, age, i * 19, 1.0F);

            double createdArc = (Math.PI * 2.0D / starts.length) * Mth.clamp(form * 1.08D, 0.0D, 1.0D);
            if(createdArc > 0.05D) renderFireArc(buffer, matrix, center, radius, tilt, angle - createdArc * 0.5D, angle + createdArc * 0.5D, age, i);
        }
        if(form > 0.96F) renderCompletedFireRing(buffer, matrix, center, radius, tilt, spin, age);
    }

    /**
     * Draws a flame along a quadratic curve; each segment's width pulses over time and tapers from
     * 1.04 at the start to 0.84 at the end of the curve.
     */
    private static void renderFlameCurve(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 control, Vec3 end, int segments, double width, int age, int seed, float intensity)
    {
        if(intensity <= 0.0F) return;
        Vec3 previous = start;
        for(int i = 1; i <= segments; i++)
        {
            double t = i / (double) segments;
            Vec3 next = bezier(start, control, end, t);
            double pulse = 0.86D + Math.sin(age * 0.400D + seed + i * 1.7D) * 0.12D;
            renderFlameSegment(buffer, matrix, previous, next, width * pulse * (1.04D - t * 0.20D), age, seed + i, intensity);
            previous = next;
        }
    }

    /**
     * Layers four beams from wide deep red to a narrow white core; flicker swings alpha between
     * 0.64 and 1.0 times intensity, and the white core is left out when seed plus age is a
     * multiple of 3.
     */
    private static void renderFlameSegment(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, double width, int age, int seed, float intensity)
    {
        Vec3 direction = end.subtract(start);
        double length = direction.length();
        if(length <= 0.0001D || width <= 0.0D || intensity <= 0.0F) return;
        float flicker = 0.82F + 0.18F * (float) Math.sin(age * 0.570D + seed * 1.13D);
        float alpha = Mth.clamp(intensity * flicker, 0.0F, 1.0F);
        renderBeam(buffer, matrix, start, direction, length, width * 2.15D, withAlpha(FIRE_DEEP, alpha * 0.72F));
        renderBeam(buffer, matrix, start, direction, length, width * 1.62D, withAlpha(FIRE_ORANGE, alpha * 0.90F));
        renderBeam(buffer, matrix, start, direction, length, width, withAlpha(FIRE_GOLD, alpha));
        if((seed + age) % 3 != 0) renderBeam(buffer, matrix, start, direction, length, width * 0.42D, withAlpha(FIRE_WHITE, alpha * 0.82F));
    }

    /**
     * Draws a flame arc in steps of about 0.16 radians, at least 3 steps, with small ripples in
     * radius and height. Example: a full turn of 2 * PI takes 40 steps.
     */
    private static void renderFireArc(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double radius, double tilt, double startAngle, double endAngle, int age, int seed)
    {
        double arc = Math.abs(endAngle - startAngle);
        int segments = Math.max(3, (int) Math.ceil(arc / 0.16D));
        Vec3 previous = ringPoint(center, radius, tilt, startAngle);
        for(int i = 1; i <= segments; i++)
        {
            double t = i / (double) segments;
            double angle = Mth.lerp(t, startAngle, endAngle);
            Vec3 next = ringPoint(center, radius + Math.sin(age * 0.18D + seed + i) * 0.045D, tilt, angle).add(0.0D, Math.sin(angle * 4.0D + age * 0.12D) * 0.045D, 0.0D);
            double width = 0.160D + Math.sin(age * 0.36D + seed * 2.0D + i) * 0.025D;
            renderFlameSegment(buffer, matrix, previous, next, width, age, seed * 17 + i, 1.0F);
            previous = next;
        }
    }

    /**
     * A full turn of arc starting at the spin angle with a fixed seed.
     */
    private static void renderCompletedFireRing(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double radius, double tilt, double spin, int age)
    {
        renderFireArc(buffer, matrix, center, radius, tilt, spin, spin + Math.PI * 2.0D, age, 90);
    }

    /**
     * Draws the two rising earth pillars as boxes with chunk cubes on their faces: rise eases over
     * 38 ticks from age 8, shatter over 40 from 86, and the height shrinks to 32 percent while the
     * alpha fades out. Nothing is drawn before the rise starts or once shatter reaches 0.98.
     */
    private static void renderEarthPillars(BufferBuilder buffer, Matrix4f matrix, VisualState state, int age)
    {
        float rise = ease(Mth.clamp((age - EARTH_PILLAR_START) / 38.0F, 0.0F, 1.0F));
        float shatter = ease(Mth.clamp((age - EARTH_SHATTER_START) / 40.0F, 0.0F, 1.0F));
        if(rise <= 0.0F || shatter >= 0.98F) return;
        double height = EARTH_PILLAR_HEIGHT * rise * (1.0D - shatter * 0.68D);
        float alpha = Mth.clamp((float) (0.88D * (1.0D - shatter)), 0.0F, 0.88F);
        for(int pillar = 0; pillar < 2; pillar++)
        {
            Vec3 base = earthPillarBase(state, pillar);
            Vec3 body = base.add(0.0D, height * 0.50D, 0.0D);
            renderBox(buffer, matrix, body, EARTH_PILLAR_WIDTH, height, EARTH_PILLAR_WIDTH, withAlpha(pillar == 0 ? EARTH_DARK : EARTH, alpha));
            for(int i = 0; i < 18; i++)
            {
                // Pillar 0 takes the even chunk indices and pillar 1 the odd ones, so each face
                // shows 18 of the chunk slots; chunks above the current top are skipped.
                int chunk = i * 2 + pillar;
                Vec3 source = earthPillarChunkSource(state, chunk);
                if(source.y > base.y + height + 0.4D) continue;
                double jitter = Math.sin(age * 0.180D + chunk * 1.7D) * 0.050D;
                Vec3 surface = source.add(radial(chunk * 0.71D).scale(jitter));
                double size = 0.28D + (chunk % 5) * 0.045D;
                renderCube(buffer, matrix, surface, size, withAlpha(earthChunkColor(chunk), alpha + 0.08F));
            }
        }
    }

    /**
     * Adds all 34 ring chunks at their current positions; their size shrinks as they settle, from
     * 0.46 to 0.36 down to 0.20 to 0.27 blocks.
     */
    private static void renderEarthBreak(List<GrassChunk> grassChunks, Vec3 center, VisualState state, int age)
    {
        float settle = ease(Mth.clamp((age - (WATER_PULL_START + 8)) / 44.0F, 0.0F, 1.0F));
        for(int i = 0; i < EARTH_RING_BALLS; i++)
        {
            Vec3 pos = earthChunkPosition(state, center, age, i);
            double size = Mth.lerp(settle, 0.46D - (i % 4) * 0.035D, 0.20D + (i % 3) * 0.035D);
            grassChunks.add(new GrassChunk(pos, size));
        }
    }

    /**
     * Draws the water being pulled from ground sources around the origin into the ring. The eight
     * streams end at a point that moves toward the ring with pull and are no longer drawn once 46
     * ticks have passed; the two rings appear once pull passes 0.22.
     */
    private static void renderWaterPull(BufferBuilder buffer, Matrix4f matrix, Vec3 center, VisualState state, int age, int waterAge)
    {
        float pull = ease(Mth.clamp(waterAge / (float) WATER_PULL_DURATION, 0.0F, 1.0F));
        double spin = age * 0.075D;
        if(waterAge < WATER_PULL_DURATION)
        {
            for(int i = 0; i < 8; i++)
            {
                double angle = spin + Math.PI * 2.0D * i / 8.0D;
                Vec3 source = waterSourcePoint(state, angle, i);
                Vec3 target = waterRingPoint(center, 3.55D, 0.52D, angle, age, i);
                Vec3 current = source.lerp(target, pull);
                Vec3 control = source.lerp(target, 0.54D).add(0.0D, 1.80D + 0.45D * pull, 0.0D);
                renderWaterStream(buffer, matrix, source, control, current, age, i, pull);
            }
        }

        if(pull > 0.22F)
        {
            renderWaterRing(buffer, matrix, center, 3.55D, 0.52D, spin, age, 72, pull);
            renderWaterRing(buffer, matrix, center, 3.34D, 0.43D, -spin * 0.90D, age + 31, 54, pull * 0.58F);
        }
    }

    /**
     * Draws the finished rings, each turning at its own rate: fire at 3.05, earth chunks at 2.55,
     * two water rings at 3.55 and 3.34, and a thin air ring at 4.05, all multiplied by the
     * configured ring size.
     */
    private static void renderStableRings(BufferBuilder buffer, Matrix4f matrix, List<GrassChunk> grassChunks, Vec3 center, int age, int earthBallsRemaining)
    {
        double spin = age * 0.080D;
        double ringScale = AvatarGameplayConfig.get().avatarStateRingSize();
        renderCompletedFireRing(buffer, matrix, center, 3.05D * ringScale, 0.08D, spin * 1.45D, age);
        renderStableEarthChunks(grassChunks, center, age, earthBallsRemaining, ringScale);
        renderWaterRing(buffer, matrix, center, 3.55D * ringScale, 0.52D, spin * 0.94D, age, 80, 0.90F);
        renderWaterRing(buffer, matrix, center, 3.34D * ringScale, 0.43D, -spin * 0.80D, age + 31, 58, 0.42F);
        renderRing(buffer, matrix, center, 4.05D * ringScale, 1.15D, spin * 0.65D, 54, 0.035D, AIR);
    }

    /**
     * Draws the controlled-state aura: a faint shell of radius 1.15 that pulses by up to 0.05,
     * plus a very faint box around the body that fades in with awaken from age 36 to 62.
     */
    private static void renderControlledAvatarState(BufferBuilder buffer, Matrix4f matrix, Vec3 center, int age) {
        float awaken = ease(Mth.clamp((age - 36) / 26.0F, 0.0F, 1.0F));
        double pulse = Math.sin(age * 0.120D) * 0.050D;
        Color aura = new Color(0.92F, 0.98F, 1.0F, 0.060F + awaken * 0.120F);
        renderAirOrbShell(buffer, matrix, center.add(0.0D, -0.08D, 0.0D), 1.15D + pulse, age, aura);
        if(awaken > 0.0F) {
            renderBox(buffer, matrix, center.add(0.0D, 0.08D, 0.0D), 0.70D, 1.35D, 0.70D, new Color(0.86F, 0.96F, 1.0F, 0.035F * awaken));
        }
    }

    /**
     * Draws the translucent air orb: the radius grows from 2.55 to 4.0 over 34 ticks with a 0.08
     * wobble, layered as a patchy shell, 11 latitude bands, 9 pairs of meridian rings and 22 short
     * streaks on the surface.
     */
    private static void renderAirOrb(BufferBuilder buffer, Matrix4f matrix, Vec3 center, int age)
    {
        float appear = ease(Mth.clamp(age / 34.0F, 0.0F, 1.0F));
        float entryPulse = age < ENTRY_TICKS ? 0.92F : 0.42F;
        double radius = 2.55D + appear * 1.45D + Math.sin(age * 0.080D) * 0.080D;
        double spin = age * 0.025D;
        Color shell = withAlpha(AIR_ORB, appear * entryPulse);
        Color edge = withAlpha(AIR, appear * 0.55F * entryPulse);

        renderAirOrbShell(buffer, matrix, center, radius, age, withAlpha(shell, 0.58F));

        for(int band = -5; band <= 5; band++)
        {
            double latitude = band / 5.0D;
            double y = latitude * radius * 0.82D;
            // Bands follow the sphere's profile, with 0.12 as the floor under the square root so
            // the end bands keep some width. Example: the top band at latitude 1 gets radius *
            // sqrt(0.12), about 0.35 of the radius.
            double bandRadius = radius * Math.sqrt(Math.max(0.12D, 1.0D - latitude * latitude));
            float bandAlpha = (float) (0.42D + (1.0D - Math.abs(latitude)) * 0.42D);
            double drift = Math.sin(age * 0.035D + band * 0.90D) * 0.035D;
            renderRing(buffer, matrix, center.add(0.0D, y + drift, 0.0D), bandRadius, 0.0D, spin * (1.0D + band * 0.04D), 92, 0.014D + (1.0D - Math.abs(latitude)) * 0.009D, withAlpha(shell, bandAlpha));
        }

        for(int meridian = 0; meridian < 9; meridian++)
        {
            double offset = Math.PI * 2.0D * meridian / 9.0D;
            renderRing(buffer, matrix, center, radius, Math.PI / 2.0D, offset - spin * 0.85D, 96, 0.016D, withAlpha(edge, 0.82F));
            renderRing(buffer, matrix, center, radius * 0.985D, 0.9817477042468103D, offset + spin * 1.25D, 72, 0.012D, withAlpha(shell, 0.62F));
        }

        for(int i = 0; i < 22; i++)
        {
            double theta = spin * 3.4D + i * 0.74D;
            double phi = Math.sin(age * 0.017D + i * 1.37D) * 0.92D;
            Vec3 start = spherePoint(center, radius * (0.96D + (i % 3) * 0.018D), theta, phi);
            Vec3 end = spherePoint(center, radius * (0.98D + (i % 2) * 0.012D), theta + 0.24D + (i % 4) * 0.040D, phi + Math.sin(theta + i) * 0.065D);
            renderBeam(buffer, matrix, start, end.subtract(start), start.distanceTo(end), 0.021D + (i % 3) * 0.005D, withAlpha(edge, 0.72F));
        }
    }

    /**
     * Water ring shown when no nearby water was found: it gathers over 46 ticks from age 138 at 72
     * percent strength, with a fainter inner ring once gather passes 0.45.
     */
    private static void renderCondensedWaterRing(BufferBuilder buffer, Matrix4f matrix, Vec3 center, int age, int waterAge)
    {
        float gather = ease(Mth.clamp(waterAge / (float) WATER_PULL_DURATION, 0.0F, 1.0F));
        if(gather <= 0.0F) return;
        double spin = age * 0.075D;
        renderWaterRing(buffer, matrix, center, 3.55D, 0.52D, spin, age, 72, gather * 0.72F);
        if(gather > 0.45F) renderWaterRing(buffer, matrix, center, 3.34D, 0.43D, -spin * 0.90D, age + 31, 54, gather * 0.34F);
    }

    /**
     * Draws glowing eyes on the player's face; skipped for the local player in first person. The
     * glow fades in over 18 ticks from age 40 when controlled, otherwise over 24 ticks from age
     * 188.
     */
    private static void renderWhiteEyes(BufferBuilder buffer, Matrix4f matrix, AbstractClientPlayer player, Vec3 pos, int age, boolean controlled, float tickDelta)
    {
        Minecraft client = Minecraft.getInstance();
        if(player == client.player && client.options.getCameraType().isFirstPerson()) return;

        float intensity = controlled
                ? ease(Mth.clamp((age - 40) / 18.0F, 0.0F, 1.0F))
                : ease(Mth.clamp((age - (WATER_PULL_END + 4)) / 24.0F, 0.0F, 1.0F));
        if(intensity <= 0.02F) return;

        Vec3 forward = forward(player.getViewYRot(tickDelta));
        Vec3 side = new Vec3(forward.z, 0.0D, -forward.x).normalize();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // The eyes sit 1.62 blocks above the feet and 0.34 forward; the brighter inner quads are
        // pushed 0.01 further forward so they draw over the wider bloom quads.
        Vec3 face = pos.add(0.0D, 1.62D, 0.0D).add(forward.scale(0.34D));
        Color glow = new Color(0.92F, 0.98F, 1.0F, 0.86F * intensity);
        Color bloom = new Color(0.76F, 0.92F, 1.0F, 0.26F * intensity);
        renderEyeQuad(buffer, matrix, face.add(side.scale(-0.105D)), side, up, 0.075D, 0.032D, bloom);
        renderEyeQuad(buffer, matrix, face.add(side.scale(0.105D)), side, up, 0.075D, 0.032D, bloom);
        renderEyeQuad(buffer, matrix, face.add(side.scale(-0.105D)).add(forward.scale(0.010D)), side, up, 0.044D, 0.016D, glow);
        renderEyeQuad(buffer, matrix, face.add(side.scale(0.105D)).add(forward.scale(0.010D)), side, up, 0.044D, 0.016D, glow);
    }

    /**
     * Flat quad centered on the point in the plane spanned by side and up, with the given half
     * extents.
     */
    private static void renderEyeQuad(BufferBuilder buffer, Matrix4f matrix, Vec3 center, Vec3 side, Vec3 up, double halfWidth, double halfHeight, Color color)
    {
        Vec3 horizontal = side.scale(halfWidth);
        Vec3 vertical = up.scale(halfHeight);
        addQuad(buffer, matrix, center.subtract(horizontal).subtract(vertical), center.add(horizontal).subtract(vertical), center.add(horizontal).add(vertical), center.subtract(horizontal).add(vertical), color);
    }

    /**
     * Patchy sphere of 7 latitude by 18 longitude quads; every third patch is left out in a
     * pattern that shifts every 8 ticks, and patches fade toward the poles, from full alpha at the
     * equator.
     */
    private static void renderAirOrbShell(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double radius, int age, Color color)
    {
        int latitudes = 7;
        int longitudes = 18;
        for(int lat = 0; lat < latitudes; lat++)
        {
            double phiA = -Math.PI / 2.0D + Math.PI * lat / latitudes;
            double phiB = -Math.PI / 2.0D + Math.PI * (lat + 1) / latitudes;
            for(int lon = 0; lon < longitudes; lon++)
            {
                if((lat + lon + age / 8) % 3 == 0) continue;
                double thetaA = age * 0.010D + Math.PI * 2.0D * lon / longitudes;
                double thetaB = age * 0.010D + Math.PI * 2.0D * (lon + 1) / longitudes;
                float latitudeFade = (float) (0.55D + 0.45D * Math.cos((phiA + phiB) * 0.5D));
                Color patch = withAlpha(color, latitudeFade);
                addQuad(buffer, matrix, spherePoint(center, radius, thetaA, phiA), spherePoint(center, radius, thetaB, phiA), spherePoint(center, radius, thetaB, phiB), spherePoint(center, radius, thetaA, phiB), patch);
            }
        }
    }

    /**
     * Places one cube per remaining ball at fixed slots of a 34-slot ring, so spent balls leave
     * gaps instead of the rest spreading out to fill them.
     */
    private static void renderStableEarthChunks(List<GrassChunk> grassChunks, Vec3 center, int age, int earthBallsRemaining, double ringScale)
    {
        double spin = -age * 0.080D;
        int chunks = Mth.clamp(earthBallsRemaining, 0, EARTH_RING_BALLS);
        for(int i = 0; i < chunks; i++)
        {
            double angle = spin + Math.PI * 2.0D * i / EARTH_RING_BALLS;
            double radius = 2.55D * ringScale + Math.sin(age * 0.070D + i * 1.4D) * 0.080D;
            Vec3 pos = ringPoint(center, radius, -0.48D, angle).add(0.0D, Math.sin(angle * 2.0D + age * 0.040D) * 0.060D, 0.0D);
            double size = 0.18D + (i % 4) * 0.035D;
            grassChunks.add(new GrassChunk(pos, size));
        }
    }

    /**
     * Draws a water stream as three curves from wide deep blue to a thin foam core, the foam only
     * on alternate age and seed parity; streams with intensity of 0.02 or less, or shorter than
     * 0.05 blocks, are not drawn.
     */
    private static void renderWaterStream(BufferBuilder buffer, Matrix4f matrix, Vec3 source, Vec3 control, Vec3 current, int age, int seed, float intensity)
    {
        if(intensity <= 0.02F || source.distanceTo(current) <= 0.05D) return;
        double width = 0.120D + intensity * 0.120D;
        renderCurve(buffer, matrix, source, control, current, 14, width * 1.55D, withAlpha(WATER_DEEP, intensity * 0.78F));
        renderCurve(buffer, matrix, source, control, current, 14, width, withAlpha(WATER, intensity));
        if((age + seed) % 2 == 0) renderCurve(buffer, matrix, source, control, current, 14, width * 0.22D, withAlpha(WATER_FOAM, intensity * 0.74F));
    }

    /**
     * Draws a rippling water ring segment by segment in three widths, with foam on every seventh
     * segment position as age advances.
     */
    private static void renderWaterRing(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double radius, double tilt, double spin, int age, int segments, float intensity)
    {
        Vec3 previous = waterRingPoint(center, radius, tilt, spin, age, 0);
        for(int i = 1; i <= segments; i++)
        {
            double angle = spin + Math.PI * 2.0D * i / segments;
            Vec3 next = waterRingPoint(center, radius, tilt, angle, age, i);
            Vec3 direction = next.subtract(previous);
            double length = previous.distanceTo(next);
            double width = 0.090D + Math.sin(age * 0.180D + i * 0.71D) * 0.018D;
            renderBeam(buffer, matrix, previous, direction, length, width * 2.0D, withAlpha(WATER_DEEP, intensity * 0.58F));
            renderBeam(buffer, matrix, previous, direction, length, width * 1.16D, withAlpha(WATER, intensity));
            if((i + age) % 7 == 0) renderBeam(buffer, matrix, previous, direction, length, width * 0.28D, withAlpha(WATER_FOAM, intensity * 0.86F));
            previous = next;
        }
    }

    /**
     * Draws a ring as straight beams between consecutive ring points, starting at the spin angle
     * and making one full turn.
     */
    private static void renderRing(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double radius, double tilt, double spin, int segments, double width, Color color)
    {
        Vec3 previous = ringPoint(center, radius, tilt, spin);
        for(int i = 1; i <= segments; i++)
        {
            double angle = spin + Math.PI * 2.0D * i / segments;
            Vec3 next = ringPoint(center, radius, tilt, angle);
            renderBeam(buffer, matrix, previous, next.subtract(previous), previous.distanceTo(next), width, color);
            previous = next;
        }
    }

    /**
     * Point on a circle in the XZ plane tilted about the X axis by tilt. Example: radius 3, angle
     * PI / 2, tilt 0.52 gives about z = 2.60 and y = 1.49 from the center; tilt 0 keeps the ring
     * flat.
     */
    private static Vec3 ringPoint(Vec3 center, double radius, double tilt, double angle)
    {
        double x = Math.cos(angle) * radius;
        double flatZ = Math.sin(angle) * radius;
        double y = flatZ * Math.sin(tilt);
        double z = flatZ * Math.cos(tilt);
        return center.add(x, y, z);
    }

    /**
     * Point on a sphere with theta around the vertical axis and phi as latitude, clamped to the
     * poles so out-of-range latitudes stay on the sphere.
     */
    private static Vec3 spherePoint(Vec3 center, double radius, double theta, double phi) {
        double clampedPhi = Mth.clamp(phi, -Math.PI / 2.0D, Math.PI / 2.0D);
        double horizontal = Math.cos(clampedPhi) * radius;
        return center.add(Math.cos(theta) * horizontal, Math.sin(clampedPhi) * radius, Math.sin(theta) * horizontal);
    }

    /**
     * Unit direction of travel around the tilted ring at the given angle, the derivative of
     * ringPoint without the radius.
     */
    private static Vec3 ringTangent(double tilt, double angle)
    {
        double x = -Math.sin(angle);
        double flatZ = Math.cos(angle);
        double y = flatZ * Math.sin(tilt);
        double z = flatZ * Math.cos(tilt);
        return new Vec3(x, y, z).normalize();
    }

    /**
     * Ground-level source for a water stream on a circle of radius 8 to 8.84 around the sequence
     * origin, not around the player's current position.
     */
    private static Vec3 waterSourcePoint(VisualState state, double angle, int index)
    {
        double radius = 8.0D + (index % 3) * 0.42D;
        return state.origin().add(Math.cos(angle) * radius, 0.32D + Math.sin(angle * 2.0D + index) * 0.34D, Math.sin(angle) * radius);
    }

    /**
     * Ring point with a small radius and height ripple that moves with age, so the water ring
     * appears to flow.
     */
    private static Vec3 waterRingPoint(Vec3 center, double radius, double tilt, double angle, int age, int index)
    {
        double rippleRadius = radius + Math.sin(age * 0.120D + angle * 3.0D + index * 0.17D) * 0.075D;
        double rippleY = Math.sin(age * 0.170D + angle * 5.0D) * 0.045D;
        return ringPoint(center, rippleRadius, tilt, angle).add(0.0D, rippleY, 0.0D);
    }

    /**
     * Point on a flame stream: moves length * t along the direction and sways on two perpendicular
     * axes with amplitudes that grow with t squared, so the base stays tight and the tip wanders.
     * Example: at t = 1 the sway reaches 0.70 and 0.54 blocks; the heat lift peaks at 0.12 blocks
     * midway.
     */
    private static Vec3 flameStreamPoint(Vec3 start, Vec3 dir, Vec3 normalA, Vec3 normalB, double length, double t, int age, int seed)
    {
        double spread = t * t;
        double waveA = Math.sin(age * 0.170D + seed * 0.41D + t * 9.20D) * (0.080D + spread * 0.620D);
        double waveB = Math.cos(age * 0.130D + seed * 0.29D + t * 7.70D) * (0.060D + spread * 0.480D);
        double heatLift = Math.sin(t * Math.PI) * 0.120D;
        return start.add(dir.scale(length * t)).add(normalA.scale(waveA)).add(normalB.scale(waveB)).add(0.0D, heatLift, 0.0D);
    }

    /**
     * The plume widens toward the tip: 0.72 times the base width at the root, 2.125 at t = 0.5 and
     * 2.57 at the tip, with a pulse of plus or minus 9 percent.
     */
    private static double flameStreamWidth(double baseWidth, double t, int age, int seed)
    {
        double pulse = 0.91D + Math.sin(age * 0.310D + seed * 0.67D) * 0.090D;
        double plume = 0.72D + Math.sin(t * Math.PI) * 0.48D + t * 1.85D;
        return baseWidth * plume * pulse;
    }

    /**
     * Position of ring chunk index through three chained blends: from its pillar slot up to a
     * burst point (26 ticks from 86), on to a wide outer ring of radius 4.65 (48 ticks from 104),
     * then into the inner ring of radius 2.55 at tilt -0.48 (44 ticks from 146), the same ring the
     * stable chunks use.
     */
    private static Vec3 earthChunkPosition(VisualState state, Vec3 center, int age, int index)
    {
        float shatter = ease(Mth.clamp((age - EARTH_SHATTER_START) / 26.0F, 0.0F, 1.0F));
        float assemble = ease(Mth.clamp((age - FIRE_BEND_START) / 48.0F, 0.0F, 1.0F));
        float settle = ease(Mth.clamp((age - (WATER_PULL_START + 8)) / 44.0F, 0.0F, 1.0F));
        double angle = -age * 0.065D + Math.PI * 2.0D * index / EARTH_RING_BALLS;
        Vec3 source = earthPillarChunkSource(state, index);
        Vec3 away = source.subtract(center);
        // Falls back to a horizontal direction at the chunk's ring angle when its source lies on
        // the center.
        if(away.lengthSqr() < 0.001D) away = radial(angle);
        else away = away.normalize();
        Vec3 burst = source.add(away.scale(1.15D + index % 5 * 0.24D)).add(0.0D, 2.1D + index % 6 * 0.22D, 0.0D);
        Vec3 outerRing = ringPoint(center, 4.65D, -0.32D, angle).add(0.0D, Math.sin(angle * 3.0D) * 0.22D, 0.0D);
        Vec3 innerRing = ringPoint(center, 2.55D, -0.48D, angle + age * 0.02D).add(0.0D, Math.sin(angle * 2.0D + age * 0.05D) * 0.06D, 0.0D);
        return source.lerp(burst, shatter).lerp(outerRing, assemble).lerp(innerRing, settle);
    }

    /**
     * Slot of chunk index on a pillar face: even indices belong to pillar 0 and odd ones to pillar
     * 1, and the modular steps spread slots over a 1-block grid and up the pillar. Example: slot 1
     * sits 1.5 blocks across, 1.5 forward and 23.2 blocks up, just below the 26-block top.
     */
    private static Vec3 earthPillarChunkSource(VisualState state, int index)
    {
        int pillar = index & 1;
        int slot = index / 2;
        double grid = EARTH_PILLAR_WIDTH / 8.0D;
        double x = (slot * 5 % 8 - 3.5D) * grid;
        double z = ((slot * 3 + 2) % 8 - 3.5D) * grid;
        double y = 0.45D + (slot * 7 % 8) * 3.25D;
        return earthPillarBase(state, pillar).add(earthPillarSide(state).scale(x)).add(earthPillarForward(state).scale(z)).add(0.0D, y, 0.0D);
    }

    /**
     * The pillars stand 6.8 blocks to either side of the sequence origin, staggered 1.25 blocks
     * backward and forward, oriented by the yaw stored at sequence start rather than the player's
     * current facing.
     */
    private static Vec3 earthPillarBase(VisualState state, int pillar)
    {
        double sideOffset = pillar == 0 ? -6.8D : 6.8D;
        double forwardOffset = pillar == 0 ? -1.25D : 1.25D;
        return state.origin().add(earthPillarSide(state).scale(sideOffset)).add(earthPillarForward(state).scale(forwardOffset));
    }

    /**
     * Impact point on a pillar's inner face: side pushes 4.16 blocks toward the origin, 0.16 past
     * the face, and strips sit at forward offsets of -3.2, 1.6, -1.6 and 3.2. Height climbs by
     * strip and with cut, clamped to 1..26; example: strip 3 at full cut is at 25.
     */
    private static Vec3 pillarFireImpactPoint(VisualState state, int pillar, int strip, float cut)
    {
        double sideSign = pillar == 0 ? 1.0D : -1.0D;
        double side = sideSign * (EARTH_PILLAR_WIDTH * 0.52D);
        double forward = ((strip * 3 % 5) - 2.0D) * 1.6D;
        double y = Mth.clamp(2.5D + strip * 5.5D + cut * 6.0D, 1.0D, EARTH_PILLAR_HEIGHT);
        return earthPillarBase(state, pillar).add(earthPillarSide(state).scale(side)).add(earthPillarForward(state).scale(forward)).add(0.0D, y, 0.0D);
    }

    private static Vec3 earthPillarForward(VisualState state)
    {
        return forward(state.yaw());
    }

    private static Vec3 earthPillarSide(VisualState state)
    {
        Vec3 forward = earthPillarForward(state);
        return new Vec3(forward.z, 0.0D, -forward.x).normalize();
    }

    /**
     * Colors cycle by index modulo 5: 0 dark, 1 and 4 mid, 2 and 3 light.
     */
    private static Color earthChunkColor(int index)
    {
        return switch(index % 5)
        {
            case 0 -> EARTH_DARK;
            case 1, 4 -> EARTH;
            default -> EARTH_LIGHT;
        };
    }

    /**
     * Horizontal unit vector at the given angle in the XZ plane.
     */
    private static Vec3 radial(double angle)
    {
        return new Vec3(Math.cos(angle), 0.0D, Math.sin(angle)).normalize();
    }

    /**
     * Random offset with each component uniform in [-size / 2, size / 2).
     */
    private static Vec3 randomTiny(Level world, double size)
    {
        return new Vec3((world.random.nextDouble() - 0.5D) * size, (world.random.nextDouble() - 0.5D) * size, (world.random.nextDouble() - 0.5D) * size);
    }

    /**
     * Draws a quadratic curve as straight beams between sampled points.
     */
    private static void renderCurve(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 control, Vec3 end, int segments, double width, Color color)
    {
        Vec3 previous = start;
        for(int i = 1; i <= segments; i++)
        {
            double t = i / (double) segments;
            Vec3 next = bezier(start, control, end, t);
            renderBeam(buffer, matrix, previous, next.subtract(previous), previous.distanceTo(next), width, color);
            previous = next;
        }
    }

    /**
     * Quadratic Bezier: returns start at t = 0 and end at t = 1 and bends toward control without
     * passing through it. Example: t = 0.5 gives 0.25 * start + 0.5 * control + 0.25 * end.
     */
    private static Vec3 bezier(Vec3 start, Vec3 control, Vec3 end, double t)
    {
        double oneMinus = 1.0D - t;
        return start.scale(oneMinus * oneMinus).add(control.scale(2.0D * oneMinus * t)).add(end.scale(t * t));
    }

    /**
     * Draws a beam as two crossed quads through its axis, each spanning plus or minus width, so it
     * reads as solid from most angles; with culling off both faces show. Zero directions and
     * non-positive lengths draw nothing.
     */
    private static void renderBeam(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 direction, double length, double width, Color color)
    {
        Vec3 dir = direction.normalize();
        if(dir.lengthSqr() < 0.0001D || length <= 0.0D) return;
        Vec3 end = start.add(dir.scale(length));
        Vec3 normalA = perpendicular(dir).scale(width);
        Vec3 normalB = dir.cross(normalA).normalize().scale(width);
        addQuad(buffer, matrix, start.add(normalA), end.add(normalA), end.subtract(normalA), start.subtract(normalA), color);
        addQuad(buffer, matrix, start.add(normalB), end.add(normalB), end.subtract(normalB), start.subtract(normalB), color);
    }

    /**
     * Uses the X axis when the direction is mostly vertical, since crossing with world up would
     * then give a near-zero vector.
     */
    private static Vec3 perpendicular(Vec3 dir)
    {
        Vec3 axis = Math.abs(dir.y) > 0.82D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        return dir.cross(axis).normalize();
    }

    /**
     * Draws the collected grass cubes with the textured shader and block atlas, then sets the
     * color shader back; nothing is drawn or changed when the list is empty.
     */
    private static void renderTexturedGrassChunks(Matrix4f matrix, List<GrassChunk> grassChunks)
    {
        if(grassChunks.isEmpty()) return;

        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, InventoryMenu.BLOCK_ATLAS);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        TextureAtlasSprite top = sprite(GRASS_TOP_TEXTURE);
        TextureAtlasSprite side = sprite(GRASS_SIDE_TEXTURE);
        TextureAtlasSprite dirt = sprite(DIRT_TEXTURE);
        for(GrassChunk chunk : grassChunks)
        {
            renderTexturedGrassChunk(buffer, matrix, chunk.center(), chunk.size(), top, side, dirt);
        }

        drawWithGlobalProgramIfPresent(buffer);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
    }

    private static TextureAtlasSprite sprite(ResourceLocation id)
    {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    /**
     * Builds a cube of edge size from the three sprites, tinting each face with a slightly
     * different color so the sides read as shaded; the top gets the strongest green tint.
     */
    private static void renderTexturedGrassChunk(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double size, TextureAtlasSprite top, TextureAtlasSprite side, TextureAtlasSprite dirt)
    {
        double h = size * 0.5D;
        Vec3 p000 = center.add(-h, -h, -h);
        Vec3 p001 = center.add(-h, -h, h);
        Vec3 p010 = center.add(-h, h, -h);
        Vec3 p011 = center.add(-h, h, h);
        Vec3 p100 = center.add(h, -h, -h);
        Vec3 p101 = center.add(h, -h, h);
        Vec3 p110 = center.add(h, h, -h);
        Vec3 p111 = center.add(h, h, h);
        addTexturedQuad(buffer, matrix, p000, p100, p110, p010, side, 0.72F, 0.86F, 0.58F);
        addTexturedQuad(buffer, matrix, p101, p001, p011, p111, side, 0.70F, 0.84F, 0.56F);
        addTexturedQuad(buffer, matrix, p001, p000, p010, p011, side, 0.64F, 0.78F, 0.50F);
        addTexturedQuad(buffer, matrix, p100, p101, p111, p110, side, 0.66F, 0.80F, 0.52F);
        addTexturedQuad(buffer, matrix, p010, p110, p111, p011, top, 0.42F, 0.78F, 0.28F);
        addTexturedQuad(buffer, matrix, p001, p101, p100, p000, dirt, 0.62F, 0.48F, 0.34F);
    }

    /**
     * Maps the sprite's full UV rectangle onto the quad, with the first two corners along its
     * bottom edge.
     */
    private static void addTexturedQuad(BufferBuilder buffer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d, TextureAtlasSprite sprite, float red, float green, float blue)
    {
        texturedVertex(buffer, matrix, a, sprite.getU0(), sprite.getV1(), red, green, blue);
        texturedVertex(buffer, matrix, b, sprite.getU1(), sprite.getV1(), red, green, blue);
        texturedVertex(buffer, matrix, c, sprite.getU1(), sprite.getV0(), red, green, blue);
        texturedVertex(buffer, matrix, d, sprite.getU0(), sprite.getV0(), red, green, blue);
    }

    private static void texturedVertex(BufferBuilder buffer, Matrix4f matrix, Vec3 pos, float u, float v, float red, float green, float blue)
    {
        buffer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z).setUv(u, v).setColor(red, green, blue, 1.0F);
    }

    /**
     * Axis-aligned box of the given width, height and depth around the center, six faces in one
     * color.
     */
    private static void renderBox(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double width, double height, double depth, Color color)
    {
        double hx = width * 0.5D;
        double hy = height * 0.5D;
        double hz = depth * 0.5D;
        Vec3 p000 = center.add(-hx, -hy, -hz);
        Vec3 p001 = center.add(-hx, -hy, hz);
        Vec3 p010 = center.add(-hx, hy, -hz);
        Vec3 p011 = center.add(-hx, hy, hz);
        Vec3 p100 = center.add(hx, -hy, -hz);
        Vec3 p101 = center.add(hx, -hy, hz);
        Vec3 p110 = center.add(hx, hy, -hz);
        Vec3 p111 = center.add(hx, hy, hz);
        addQuad(buffer, matrix, p000, p100, p110, p010, color);
        addQuad(buffer, matrix, p101, p001, p011, p111, color);
        addQuad(buffer, matrix, p001, p000, p010, p011, color);
        addQuad(buffer, matrix, p100, p101, p111, p110, color);
        addQuad(buffer, matrix, p010, p110, p111, p011, color);
        addQuad(buffer, matrix, p001, p101, p100, p000, color);
    }

    /**
     * Axis-aligned cube of edge size around the center, six faces in one color.
     */
    private static void renderCube(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double size, Color color)
    {
        double h = size * 0.5D;
        Vec3 p000 = center.add(-h, -h, -h);
        Vec3 p001 = center.add(-h, -h, h);
        Vec3 p010 = center.add(-h, h, -h);
        Vec3 p011 = center.add(-h, h, h);
        Vec3 p100 = center.add(h, -h, -h);
        Vec3 p101 = center.add(h, -h, h);
        Vec3 p110 = center.add(h, h, -h);
        Vec3 p111 = center.add(h, h, h);
        addQuad(buffer, matrix, p000, p100, p110, p010, color);
        addQuad(buffer, matrix, p101, p001, p011, p111, color);
        addQuad(buffer, matrix, p001, p000, p010, p011, color);
        addQuad(buffer, matrix, p100, p101, p111, p110, color);
        addQuad(buffer, matrix, p010, p110, p111, p011, color);
        addQuad(buffer, matrix, p001, p101, p100, p000, color);
    }

    private static void addQuad(BufferBuilder buffer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Color color)
    {
        vertex(buffer, matrix, a, color);
        vertex(buffer, matrix, b, color);
        vertex(buffer, matrix, c, color);
        vertex(buffer, matrix, d, color);
    }

    private static void vertex(BufferBuilder buffer, Matrix4f matrix, Vec3 pos, Color color)
    {
        buffer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z).setColor(color.r, color.g, color.b, color.a);
    }

    /**
     * Horizontal facing for a yaw in degrees: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
     */
    private static Vec3 forward(float yaw)
    {
        double radians = Math.toRadians(yaw);
        return new Vec3(-Math.sin(radians), 0.0D, Math.cos(radians)).normalize();
    }

    private static Vec3 viewForward(AbstractClientPlayer player, float tickDelta) {
        return viewForward(player.getViewYRot(tickDelta), player.getViewXRot(tickDelta));
    }

    private static Vec3 viewForward(AbstractClientPlayer player) {
        return viewForward(player.getYRot(), player.getXRot());
    }

    /**
     * Full view direction from yaw and pitch; positive pitch points downward. It returns the
     * horizontal forward if the vector comes out near zero length.
     */
    private static Vec3 viewForward(float yaw, float pitch) {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRadians);
        Vec3 result = new Vec3(-Math.sin(yawRadians) * horizontal, -Math.sin(pitchRadians), Math.cos(yawRadians) * horizontal);
        if(result.lengthSqr() < 0.001D) return forward(yaw);
        return result.normalize();
    }

    /**
     * Horizontal side vector for the water wave. Example: forward (0, 0, 1) gives (1, 0, 0); a
     * vertical forward falls back to +X.
     */
    private static Vec3 horizontalSide(Vec3 forward) {
        Vec3 side = new Vec3(forward.z, 0.0D, -forward.x);
        if(side.lengthSqr() < 0.001D) return new Vec3(1.0D, 0.0D, 0.0D);
        return side.normalize();
    }

    /**
     * Side vector from forward crossed with up. Example: forward (0, 0, 1) gives (-1, 0, 0);
     * looking straight up or down falls back to +X.
     */
    private static Vec3 sideForForward(Vec3 forward) {
        Vec3 side = forward.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if(side.lengthSqr() < 0.001D) return new Vec3(1.0D, 0.0D, 0.0D);
        return side.normalize();
    }

    /**
     * Smoothstep curve over 0..1: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with a slow start and end.
     * Example: 0.25 gives 0.15625. Callers clamp the input first.
     */
    private static float ease(float value)
    {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Scales the color's own alpha by the clamped factor. Example: FIRE_GOLD at 0.5 gives alpha
     * 0.86 * 0.5 = 0.43.
     */
    private static Color withAlpha(Color color, float alpha)
    {
        return new Color(color.r, color.g, color.b, color.a * Mth.clamp(alpha, 0.0F, 1.0F));
    }

    /**
     * Immutable sequence state; the with methods return copies, which the caller puts back into
     * STATES.
     */
    private record VisualState(UUID uuid, Vec3 origin, float yaw, long startWorldTime, int totalTicks, boolean hasNearbyWater, long waterStartWorldTime, int earthBallsRemaining, boolean controlled)
    {
        /**
         * Ticks since the stored start time, or 0 with no level loaded.
         */
        private int age(Minecraft client)
        {
            return client.level == null ? 0 : (int) (client.level.getGameTime() - startWorldTime);
        }

        private boolean hasWaterRing()
        {
            return waterStartWorldTime != NO_WATER_RING;
        }

        /**
         * Marks the state as near water and starts its ring at the given game time.
         */
        private VisualState withWaterStart(long worldTime)
        {
            return new VisualState(uuid, origin, yaw, startWorldTime, totalTicks, true, worldTime, earthBallsRemaining, controlled);
        }

        private VisualState withEarthBalls(int remaining) {
            return new VisualState(uuid, origin, yaw, startWorldTime, totalTicks, hasNearbyWater, waterStartWorldTime, Mth.clamp(remaining, 0, EARTH_RING_BALLS), controlled);
        }

        /**
         * Example: a start of 950 with the ring at 950 + 138 = 1088 gives waterAge = age - 138;
         * without a ring the result is Integer.MIN_VALUE.
         */
        private int waterAge(int age)
        {
            if(!hasWaterRing()) return Integer.MIN_VALUE;
            return age - (int) (waterStartWorldTime - startWorldTime);
        }
    }

    /**
     * Ability visual state; the two target arrays always hold five slots, filled by readAbility.
     */
    private record AbilityVisualState(UUID uuid, Vec3 origin, float yaw, long startWorldTime, int abilityId, int durationTicks, int earthBallsRemaining, int earthBallsSpent, int[] targetEntityIds, Vec3[] targetPositions)
    {
        private int age(Minecraft client) {
            return client.level == null ? 0 : (int) (client.level.getGameTime() - startWorldTime);
        }
    }

    /**
     * Points on the body relative to the feet: mouth 1.72 up and 0.12 forward, hands 0.9 to each
     * side at 1.25 up, feet 0.24 to each side at 0.15 up.
     */
    private record BodyAnchors(Vec3 mouth, Vec3 leftHand, Vec3 rightHand, Vec3 leftFoot, Vec3 rightFoot)
    {
        private static BodyAnchors from(Vec3 pos, Vec3 forward, Vec3 side)
        {
            return new BodyAnchors(
                    pos.add(forward.scale(0.12D)).add(0.0D, 1.72D, 0.0D),
                    pos.add(side.scale(-0.90D)).add(0.0D, 1.25D, 0.0D),
                    pos.add(side.scale(0.90D)).add(0.0D, 1.25D, 0.0D),
                    pos.add(side.scale(-0.24D)).add(0.0D, 0.15D, 0.0D),
                    pos.add(side.scale(0.24D)).add(0.0D, 0.15D, 0.0D)
            );
        }
    }

    /**
     * Center and edge length of one textured grass cube queued for the second draw.
     */
    private record GrassChunk(Vec3 center, double size) {
    }

    /**
     * Color components as floats in 0..1.
     */
    private record Color(float r, float g, float b, float a)
    {
    }
}
