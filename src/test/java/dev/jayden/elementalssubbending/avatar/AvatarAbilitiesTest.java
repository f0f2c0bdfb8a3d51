package dev.jayden.elementalssubbending.avatar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.client.config.SubbendingConfigScreen;
import dev.saperate.elementals.Elementals;
import dev.saperate.elementals.data.Bender;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.ClientHost;
import standin.Launcher;

/** J24-J26: the Avatar's abilities by key in the Avatar State. */
class AvatarAbilitiesTest {
    private static final BlockPos WALL = new BlockPos(0, 65, 4);

    @Test
    void keysCastTheAvatarAbilities() throws Exception {
        Launcher.Game game = avatar(false);
        GameRules.BooleanValue griefing = game.level().getGameRules().getRule(Elementals.BENDING_GRIEFING);
        game.level().setBlock(WALL, Blocks.STONE.defaultBlockState(), 3);

        // Air Gust: 10 damage; blocks break only when both the settings and the game rule allow it.
        ServerPlayer target = press(game, GLFW.GLFW_KEY_I, 1);
        assertEquals(10f, target.getHealth());
        assertTrue(game.level().getBlockState(WALL).is(Blocks.STONE));
        settings(true);
        game.command("/subbending reload");
        griefing.set(false, game.server());
        press(game, GLFW.GLFW_KEY_I, 1);
        assertTrue(game.level().getBlockState(WALL).is(Blocks.STONE));
        griefing.set(true, game.server());
        press(game, GLFW.GLFW_KEY_I, 1);
        assertTrue(game.level().getBlockState(WALL).isAir());

        // With the game rule off the rest change no block; each deals its damage and sends its visual.
        griefing.set(false, game.server());
        int blocks = blocks(game);
        ServerPlayer dev = game.player();
        dev.connection.payloads.clear();
        for (int remaining : new int[]{22, 10, 0}) {
            assertTrue(press(game, GLFW.GLFW_KEY_O, 90).getHealth() < 20f);
            assertEquals(remaining, visual(dev, 1).earthBallsRemaining());
        }
        press(game, GLFW.GLFW_KEY_O, 1);
        assertEquals("[actionbar] Your Avatar earth ring is empty.", last(dev));
        assertEquals(20f, press(game, GLFW.GLFW_KEY_K, 70).getHealth());
        assertEquals("[actionbar] Avatar Water Wave needs a large body of water nearby.", last(dev));
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(6, 63, -9), new BlockPos(9, 63, -6))) {
            game.level().setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
        }
        assertTrue(press(game, GLFW.GLFW_KEY_K, 70).getHealth() < 20f);
        visual(dev, 2);
        target = press(game, GLFW.GLFW_KEY_J, 90);
        assertTrue(target.getHealth() < 20f);
        assertEquals(target.getId(), visual(dev, 3).targets().get(0).entityId());
        target = press(game, GLFW.GLFW_KEY_B, 60);
        assertTrue(target.getHealth() < 20f);
        assertEquals(target.getId(), visual(dev, 4).targets().get(0).entityId());
        assertEquals(blocks, blocks(game));
        assertTrue(AvatarStateManager.isActive(dev));
    }

    @Test
    void earthLaunchChargesCarriesAndThrows() throws Exception {
        Launcher.Game game = avatar(true);
        ServerPlayer dev = game.player();
        BlockPos stripStart = new BlockPos(-16, 63, 17);
        BlockPos stripEnd = new BlockPos(16, 63, 80);
        for (BlockPos pos : BlockPos.betweenClosed(stripStart, stripEnd)) {
            game.level().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        dev.moveTo(new Vec3(0.5, 70, 0.5));
        game.tick(1);
        ClientHost.press(GLFW.GLFW_KEY_N);
        game.tick(3);
        ClientHost.release(GLFW.GLFW_KEY_N);
        assertEquals("[actionbar] Avatar Earth Launch needs solid ground.", last(dev));

        game.tick(40);
        dev.connection.payloads.clear();
        ClientHost.press(GLFW.GLFW_KEY_N);
        game.tick(20);
        assertEquals("[actionbar] Charging Avatar Earth Launch...", last(dev));
        ClientHost.release(GLFW.GLFW_KEY_N);
        game.tick(2);
        // A short charge tears up three 4x4x4 chunks behind the Avatar, carries them and launches the Avatar.
        assertEquals(52f, Bender.getBender(dev).plrData.chi);
        assertEquals(33 * 33 * 4 - 3 * 64, blocks(game));
        assertEquals(3 * 64, fallingBlocks(game));
        assertEquals(3, visual(dev, 6).targets().size());
        assertTrue(dev.getDeltaMovement().y > 0 && dev.getZ() > 2);

        game.tick(8);
        ServerPlayer target = game.server().getPlayerList().getPlayerByName("Target");
        target.moveTo(new Vec3(0.5, 64, 76));
        ClientHost.press(GLFW.GLFW_KEY_N);
        game.tick(2);
        ClientHost.release(GLFW.GLFW_KEY_N);
        visual(dev, 7);
        // The next press throws them; each chunk explodes where it lands, breaking the ground and hurting who is there.
        int strip = blocks(game, stripStart, stripEnd);
        game.tick(70);
        assertEquals(0, fallingBlocks(game));
        assertTrue(blocks(game, stripStart, stripEnd) < strip);
        assertTrue(target.getHealth() < 20f);

        // A screen opened while N is held lets the charge go as a release does.
        dev.moveTo(new Vec3(0.5, 64, 0.5));
        game.tick(2);
        Bender.getBender(dev).plrData.chi = 100f;
        ClientHost.press(GLFW.GLFW_KEY_N);
        game.tick(20);
        assertEquals("[actionbar] Charging Avatar Earth Launch...", last(dev));
        dev.connection.payloads.clear();
        game.client().setScreen(new SubbendingConfigScreen(null));
        game.tick(2);
        game.client().setScreen(null);
        visual(dev, 6);
    }

    private static int fallingBlocks(Launcher.Game game) {
        return game.level().getEntitiesOfClass(FallingBlockEntity.class, new AABB(-64, 0, -64, 64, 128, 128), Entity::isAlive).size();
    }

    @Test
    void waterGuardCatchesAnIncomingProjectile() throws Exception {
        Launcher.Game game = avatar(false);
        ServerPlayer dev = game.player();
        LargeFireball unguarded = fireball(game);
        game.tick(50);
        assertTrue(unguarded.isRemoved() && dev.getHealth() < 20f);

        // With the upgrade, AvatarStateManager's tick catches the next one before it arrives.
        Bender.getBender(dev).plrData.unlock("avatarWaterProjectileGuard");
        dev.setHealth(20f);
        dev.connection.payloads.clear();
        LargeFireball guarded = fireball(game);
        game.tick(8);
        assertTrue(guarded.isRemoved());
        assertEquals(guarded.getId(), visual(dev, 5).targets().get(0).entityId());
        game.tick(50);
        assertEquals(20f, dev.getHealth());
    }

    /** A fireball shot by the target from 20 blocks ahead at the Avatar, half a block a tick. */
    private static LargeFireball fireball(Launcher.Game game) {
        ServerPlayer target = game.server().getPlayerList().getPlayerByName("Target");
        target.moveTo(0.5, 64, 20.5, 180f, 0f);
        LargeFireball fireball = new LargeFireball(game.level(), target, new Vec3(0, 0, -0.5), 1);
        game.level().addFreshEntity(fireball);
        return fireball;
    }

    /** The one visual the Avatar was sent since the last call, of that ability. */
    private static NetworkPayloads.AvatarStateAbility visual(ServerPlayer player, int abilityId) {
        List<NetworkPayloads.AvatarStateAbility> sent = player.connection.payloads.stream()
                .filter(NetworkPayloads.AvatarStateAbility.class::isInstance).map(NetworkPayloads.AvatarStateAbility.class::cast).toList();
        player.connection.payloads.clear();
        assertEquals(1, sent.size());
        assertEquals(abilityId, sent.get(0).abilityId());
        return sent.get(0);
    }

    private static String last(ServerPlayer player) {
        return player.received.get(player.received.size() - 1);
    }

    private static Launcher.Game avatar(boolean blockDamage) throws Exception {
        settings(blockDamage);
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        game.command("/subbending avatar set Dev");
        game.command("/subbending grant Dev Avatar");
        for (String upgrade : new String[]{"avatarState", "avatarAirGust", "avatarEarthShrapnel", "avatarWaterWave",
                "avatarFireSplitShot", "avatarWaterHomingProjectiles", "avatarEarthLaunch"}) {
            Bender.getBender(game.player()).plrData.unlock(upgrade);
        }
        game.server().joinPlayer("Target");
        press(game, GLFW.GLFW_KEY_U, 1);
        return game;
    }

    /** Puts the target 8 blocks ahead with full health, fills the Avatar's chi, presses the key; returns the target. */
    private static ServerPlayer press(Launcher.Game game, int key, int ticks) {
        ServerPlayer target = game.server().getPlayerList().getPlayerByName("Target");
        target.setHealth(20f);
        target.setDeltaMovement(Vec3.ZERO);
        target.moveTo(0.5, 64, 8.5, 180f, 0f);
        Bender.getBender(game.player()).plrData.chi = 100f;
        ClientHost.press(key);
        ClientHost.release(key);
        game.tick(ticks + 1);
        return target;
    }

    private static int blocks(Launcher.Game game) {
        return blocks(game, new BlockPos(-16, 60, -16), new BlockPos(16, 63, 16));
    }

    private static int blocks(Launcher.Game game, BlockPos from, BlockPos to) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            count += game.level().getBlockState(pos).isAir() ? 0 : 1;
        }
        return count;
    }

    private static void settings(boolean blockDamage) throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "elementalssubbending-avatar.json"), "{\"avatarAbilitiesDamageBlocks\": " + blockDamage + "}");
    }
}
