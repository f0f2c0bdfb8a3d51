/*
 * Runs a full seal and restore between two players in one client-side game. Dev holds Lava and
 * lavaFlow; Other holds Energy and casts the ritual. At each stage the test checks the target's
 * elements and upgrades, the chat and action-bar messages, the last network payload and the
 * client's sealed flag. It also confirms that neither a later grant nor a rejoin lifts the seal.
 */
package dev.jayden.elementalssubbending.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;
import dev.jayden.elementalssubbending.client.avatar.EnergyBendingClientState;
import dev.saperate.elementals.data.Bender;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J21-J22: the energybending ritual seals another player's bending, keeps it sealed, and restores it. */
class EnergyBendingTest {
    @Test
    void ritualSealsKeepsSealedAndRestores() {
        // Booted as CLIENT so EnergyBendingClientState can be checked alongside the server state.
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        assertEquals(1, game.command("/subbending grant Dev Lava"));
        Bender target = Bender.getBender(game.player());
        target.plrData.unlock("lavaFlow");
        ServerPlayer other = game.server().joinPlayer("Other");
        // Other stands 3 blocks south of Dev with yaw 180, facing north back toward Dev.
        other.moveTo(0.5, 64, 3.5, 180f, 0f);
        assertEquals(1, game.command("/subbending grant Other Energy"));
        Bender energyBender = Bender.getBender(other);
        energyBender.plrData.unlock("energyBending");
        game.tick(2);

        assertTrue(energyBender.castAbility(0));
        // The ritual costs 35 of the starting 100 chi.
        assertEquals(65f, energyBender.plrData.chi);
        assertEquals("[actionbar] An energybender has locked onto your life energy. Remain still.", last(game.player()));
        // The seal lands on the 60th tick after the cast. After 59 ticks Dev still holds Lava;
        // after one more, every element is gone and lavaFlow is unusable.
        game.tick(59);
        assertTrue(target.hasElement(LavaElement.get()));
        game.tick();
        assertTrue(target.plrData.elements.isEmpty());
        assertFalse(target.plrData.canUseUpgrade("lavaFlow"));
        assertEquals("[chat] Your bending has been sealed by energy bending.", last(game.player()));
        assertEquals("[actionbar] You sealed Dev's bending.", last(other));
        assertEquals(new NetworkPayloads.EnergyBendingState(true), lastPayload(game.player()));
        assertTrue(EnergyBendingClientState.isSealed());

        // A grant while sealed leaves the element list empty one tick later.
        game.command("/subbending grant Dev Plant");
        game.tick();
        assertTrue(target.plrData.elements.isEmpty(), "kept sealed");
        // Joining again as Dev sends the sealed state to the new connection.
        ServerPlayer rejoined = game.server().joinPlayer("Dev");
        assertEquals(new NetworkPayloads.EnergyBendingState(true), lastPayload(rejoined));
        // Dev faces south, at yaw 0, toward Other again before the second cast, which restores
        // rather than seals.
        rejoined.moveTo(0.5, 64, 0.5, 0f, 0f);
        game.tick(2);

        assertTrue(energyBender.castAbility(0));
        // Restoring takes the same 60 ticks and brings back both Lava and the lavaFlow unlock.
        game.tick(60);
        assertTrue(target.hasElement(LavaElement.get()) && target.plrData.canUseUpgrade("lavaFlow"));
        assertEquals("[chat] An energybender restored your bending.", last(game.player()));
        assertEquals(new NetworkPayloads.EnergyBendingState(false), lastPayload(game.player()));
        assertFalse(EnergyBendingClientState.isSealed());
    }

    private static String last(ServerPlayer player) {
        return player.received.get(player.received.size() - 1);
    }

    /**
     * Returns the newest payload sent over the player's connection; this throws if none was sent.
     */
    private static Object lastPayload(ServerPlayer player) {
        return player.connection.payloads.get(player.connection.payloads.size() - 1);
    }
}
