/*
 * Moves the level's game time to the comet's schedule boundaries and checks its arrival and
 * passing messages and its activity on the client. It also checks empowered bare-handed fire blows
 * with knockback, chi refilled for firebenders only, particles, and the SozinsCometState payloads
 * counted per player. The comet arrives when game time reaches a multiple of 100 days and lasts 3
 * days. A forced Black Sun in the middle shows it overrides the comet's damage and knockback, and
 * it is stopped before the passing check.
 */
package dev.jayden.elementalssubbending.comet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;
import dev.jayden.elementalssubbending.client.comet.SozinsCometClient;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J28: the comet keeps its schedule, fills firebenders' chi, and empowers their fire blows only while it lasts. */
class SozinsCometTest {
    /**
     * 100 days of 24,000 ticks each, 2,400,000 ticks.
     */
    private static final long DAYS_100 = 100 * 24_000L;

    @Test
    void arrivesAndPassesOnItsScheduleAndEmpowersFirebenders() {
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        ServerLevel level = game.level();
        ServerPlayer dev = game.player();
        Bender fire = Bender.getBender(dev);
        fire.addElement(Element.getElement("Fire"), true);
        ServerPlayer zuko = game.server().joinPlayer("Zuko");
        zuko.setPos(3.5, 64, 0.5);
        game.tick();
        // The joining player gets one state payload after the first tick.
        assertEquals(1, count(zuko), "synced on join");

        // Two ticks before arrival: after one tick the comet is still absent, and after the second
        // it has arrived.
        level.setGameTime(DAYS_100 - 2);
        game.tick();
        assertEquals(1.0F, hit(dev, zuko), "not before it arrives");
        // hit zeroes velocity first, so any x motion would come from the blow alone.
        assertEquals(0.0, zuko.getDeltaMovement().x);
        game.tick();
        assertTrue(dev.received.contains("[chat] Sozin's Comet has arrived."));
        assertTrue(zuko.received.contains("[title] Sozin's Comet has arrived."));
        game.tick(10); // each blow comes after the 10-tick damage cooldown of the last
        assertTrue(SozinsCometClient.isActive());

        assertEquals(2.0F, hit(dev, zuko), "a bare-handed firebender's blow counts as fire");
        // The target stands at x 3.5, east of the attacker, so knockback away from the attacker is
        // positive x.
        assertTrue(zuko.getDeltaMovement().x > 0.5, "knocked away from the attacker");
        game.tick(10);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        assertEquals(1.0F, hit(dev, zuko), "with something in hand it is no fire");
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // Both players' chi is drained to zero so the 200 ticks show the difference in how it
        // returns.
        fire.reduceChi(fire.plrData.chi);
        Bender none = Bender.getBender(zuko);
        none.reduceChi(none.plrData.chi);
        // Taken before the 200 ticks; the count must grow within them.
        int synced = count(dev);
        game.tick(200);
        assertEquals(100.0F, fire.plrData.chi, "a firebender's chi is filled");
        assertTrue(none.plrData.chi < 100.0F, "others only regain it at Elementals' own pace");
        assertTrue(level.particleCounts.getOrDefault(ParticleTypes.FLAME, 0) > 0);
        assertTrue(level.particleCounts.getOrDefault(ParticleTypes.CAMPFIRE_COSY_SMOKE, 0) > 0);
        assertTrue(count(dev) > synced, "synced every 200 ticks");

        DayOfBlackSunManager.forceStart(level);
        // The 1e-6 delta allows for float rounding in the weakened 0.25 blow.
        assertEquals(0.25F, hit(dev, zuko), 1e-6, "the Black Sun takes the comet's power and weakens the blow");
        assertEquals(0.0, zuko.getDeltaMovement().x, "and takes its knockback");
        DayOfBlackSunManager.forceStop(level);
        game.tick(10);

        // One tick before the end of the third day after arrival; by the third of these ticks the
        // comet has passed.
        level.setGameTime(DAYS_100 + 3 * 24_000L - 1);
        game.tick(3);
        assertTrue(dev.received.contains("[chat] Sozin's Comet has passed."));
        assertFalse(SozinsCometClient.isActive());
        assertEquals(1.0F, hit(dev, zuko), "not after it passed");

        // One tick before 200 days, the next multiple of the frequency, so one tick brings the
        // second arrival.
        level.setGameTime(2 * DAYS_100 - 1);
        game.tick();
        assertEquals(2, dev.received.stream().filter("[chat] Sozin's Comet has arrived."::equals).count(),
                "arrives again at the next multiple of its frequency");
    }

    private static float hit(ServerPlayer attacker, ServerPlayer target) {
        target.setHealth(20.0F);
        // Velocity is cleared so the knockback checks see only this blow.
        target.setDeltaMovement(Vec3.ZERO);
        attacker.attack(target);
        return 20.0F - target.getHealth();
    }

    private static int count(ServerPlayer player) {
        // Counts every SozinsCometState payload recorded on this player's connection, so the value
        // only grows.
        return (int) player.connection.payloads.stream().filter(NetworkPayloads.SozinsCometState.class::isInstance).count();
    }
}
