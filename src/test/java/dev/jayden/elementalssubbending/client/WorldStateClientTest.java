/*
 * Checks that world events on the server reach client-side state. Sozin's Comet is started and
 * stopped by command, and its activity, sky brightness and particles are observed on the client.
 * Then an energybending ritual seals and later restores the host player's bending, and the
 * client's sealed flag follows. The tick counts give the server time to sync: 20 ticks for the
 * comet, 70 for each ritual.
 */
package dev.jayden.elementalssubbending.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.client.avatar.EnergyBendingClientState;
import dev.jayden.elementalssubbending.client.comet.SozinsCometClient;
import dev.saperate.elementals.data.Bender;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J37: Sozin's Comet state (sky values, embers) and the sealed flag reach the client. */
class WorldStateClientTest {
    @Test
    void cometAndSealedFlagReachTheClient() {
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        assertEquals(1, game.command("/sozinscomet start"));
        // Twenty ticks let the start reach the client before its state is read.
        game.tick(20);
        assertTrue(SozinsCometClient.isActive());
        assertTrue(SozinsCometClient.brightness() > 0.0F);
        assertTrue(game.client().level.particleCount() > 0); // the client's embers
        assertEquals(1, game.command("/sozinscomet stop"));
        game.tick();
        assertFalse(SozinsCometClient.isActive());

        // An energybender three blocks away, facing Dev, seals Dev's bending through the ritual.
        ServerPlayer other = game.server().joinPlayer("Other");
        // Three blocks south of the host player at yaw 180, which in Minecraft faces north, toward
        // them.
        other.moveTo(0.5, 64, 3.5, 180.0F, 0.0F);
        assertEquals(1, game.command("/subbending grant Other Energy"));
        assertEquals(1, game.command("/subbending grant Dev Lava"));
        Bender.getBender(other).plrData.unlock("energyBending");
        Bender.getBender(other).castAbility(0);
        // Read before the ticks, so the later true can only come from this ritual.
        assertFalse(EnergyBendingClientState.isSealed());
        game.tick(70);
        assertTrue(game.player().received.contains("[chat] Your bending has been sealed by energy bending."));
        assertTrue(EnergyBendingClientState.isSealed());
        // The same ability cast again toggles the seal off after another 70 ticks.
        Bender.getBender(other).castAbility(0); // a second ritual restores it
        game.tick(70);
        assertFalse(EnergyBendingClientState.isSealed());
    }
}
