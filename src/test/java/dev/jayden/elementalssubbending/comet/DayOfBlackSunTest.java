/*
 * Exercises the Day of Black Sun through its client trigger, a DayOfBlackSunEclipseContact
 * payload, and through the start command. Between steps it changes the shared config singleton:
 * enabled, disableFirebending, eventMessages and a 5-second duration. It checks the manager's
 * state, the players' chat and title lines, and the damage of a bare-handed blow as measured by
 * hit. The order matters: settings are switched back before later steps, and the 10-tick gaps let
 * the target's damage cooldown run out so each blow lands.
 */
package dev.jayden.elementalssubbending.comet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J29: the Astrocraft eclipse starts the Black Sun, which weakens firebending and ends by itself. */
class DayOfBlackSunTest {
    private static final String BEGUN = "[chat] The Day of Black Sun has begun.";

    @Test
    void eclipseStartsItFirebendingFadesAndItEndsByItself() {
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        ServerLevel level = game.level();
        ServerPlayer dev = game.player();
        Bender.getBender(dev).addElement(Element.getElement("Fire"), true);
        ServerPlayer zuko = game.server().joinPlayer("Zuko");
        zuko.setPos(3.5, 64, 0.5);
        DayOfBlackSunConfig config = DayOfBlackSunConfig.get();
        // Five seconds is 100 ticks: started by about tick 2, the event is over after the 10 and
        // 100 ticks below.
        config.durationSeconds = 5;

        config.enabled = false;
        ClientPlayNetworking.send(new NetworkPayloads.DayOfBlackSunEclipseContact());
        game.tick(2);
        // Switched back on before the assertion so the next send is accepted.
        config.enabled = true;
        assertFalse(DayOfBlackSunManager.isActive(level), "a disabled setting refuses the eclipse");

        ClientPlayNetworking.send(new NetworkPayloads.DayOfBlackSunEclipseContact());
        game.tick(2);
        assertTrue(dev.received.contains(BEGUN));
        assertTrue(zuko.received.contains("[title] The Day of Black Sun has begun."));
        assertTrue(DayOfBlackSunManager.status(level).startsWith("Day of Black Sun is active"));
        // Against a plain 1.0 blow, 0.25 is a quarter of the usual damage.
        assertEquals(0.25F, hit(dev, zuko), "firebending is weakened");
        assertEquals(1.0F, hit(zuko, dev), "others strike as ever");
        // Turned on with no tick between, so the next blow is tested in the same event.
        config.disableFirebending = true;
        assertEquals(0.0F, hit(dev, zuko), "or does nothing");
        game.tick(10); // the next blow comes after the 10-tick damage cooldown of the last
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        assertEquals(1.0F, hit(dev, zuko), "a blow with something in hand is no firebending");
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        config.disableFirebending = false;

        game.tick(100);
        assertTrue(dev.received.contains("[chat] The Day of Black Sun has ended."));
        assertTrue(DayOfBlackSunManager.status(level).startsWith("Day of Black Sun is inactive"));
        assertEquals(1.0F, hit(dev, zuko), "firebending is whole again");

        config.eventMessages = false;
        assertEquals(1, game.command("/dayofblacksun start"));
        game.tick(101);
        // Exactly two lines, the begun and ended lines of the first event, so a run with messages
        // off adds none; the dots in the pattern match the square brackets.
        assertEquals(2, dev.received.stream().filter(line -> line.matches(".chat. The Day of Black Sun has (begun|ended).")).count(), "none when off");
        // 101 ticks after the command, the 5-second event has ended by itself.
        assertFalse(DayOfBlackSunManager.isActive(level));
    }

    private static float hit(ServerPlayer attacker, ServerPlayer target) {
        // Health is reset to 20 so the return value is this one blow's damage, 20 minus the health
        // left.
        target.setHealth(20.0F);
        attacker.attack(target);
        return 20.0F - target.getHealth();
    }
}
