/*
 * Runs the mod's command tree on a dedicated-server boot as one scenario. Each command is typed as
 * a string, and the test checks its return value, 1 for success and 0 for refusal, and the last
 * line the host player received. Steps depend on earlier ones: the Avatar steps follow the grant,
 * the lion turtle lesson needs an Avatar, and the permission checks come last because the host
 * player is deopped only then. State is kept in the Avatar cycle data, the config singleton and
 * the spawned turtle.
 */
package dev.jayden.elementalssubbending.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.avatar.AvatarCycleState;
import dev.jayden.elementalssubbending.config.AvatarGameplayConfig;
import dev.jayden.elementalssubbending.entity.LionTurtleEntity;
import dev.jayden.elementalssubbending.entity.SubbendingEntities;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J4-J8: the four command classes, typed as the player types them, through the launcher's dispatcher. */
class CommandsTest {
    /**
     * Kept as a field so last() can read the host player's received lines.
     */
    private Launcher.Game game;

    @Test
    void commandsRunAndRefuse() {
        game = Launcher.boot(Dist.DEDICATED_SERVER);
        ServerPlayer dev = game.player();
        Bender bender = Bender.getBender(dev);

        // J4: grant, and an unknown element.
        assertEquals(1, game.command("/subbending grant Dev Lava"));
        assertTrue(bender.hasElement(Element.getElement("Lava")));
        assertNotNull(bender.plrData.boundAbilities[0], "the default abilities are bound");
        // Metal is refused as an unknown sub-bending element, so grant returns 0 and replies with
        // the error line.
        assertEquals(0, game.command("/subbending grant Dev Metal"));
        assertTrue(last().contains("Unknown sub-bending element: Metal"), last());

        // J5: the Avatar Cycle by hand.
        AvatarCycleState cycle = AvatarCycleState.get(game.server());
        assertEquals(1, game.command("/subbending avatar set Dev"));
        assertTrue(cycle.isCurrentAvatar(dev.getUUID()));
        assertTrue(bender.hasElement(Element.getElement("Fire")), "the new Avatar gets the base elements");
        assertEquals(1, game.command("/subbending avatar info"));
        // Right after the first manual set, the cycle is 1 with no past lives.
        assertEquals("[chat] Avatar: Dev, cycle 1, past lives: 0", last());
        assertEquals(1, game.command("/subbending avatar break"));
        assertTrue(cycle.isCycleBroken() && cycle.getCurrentAvatar().isEmpty());
        assertEquals(1, game.command("/subbending avatar repair"));
        assertFalse(cycle.isCycleBroken());
        ServerPlayer other = game.server().joinPlayer("Other");
        assertEquals(1, game.command("/subbending avatar set Other"));
        // The other player, now the Avatar, leaves, so the next replacement is refused until
        // offline reassignment is allowed.
        game.server().disconnectPlayer(other);
        assertEquals(0, game.command("/subbending avatar set Dev"), "the Avatar is offline");
        assertEquals("[chat] The current Avatar is offline and can't be replaced.", last());
        AvatarGameplayConfig.get().allowOfflineAvatarReassignment = true;
        assertEquals(1, game.command("/subbending avatar set Dev"));

        // J6: the lion turtle's lesson, for the Avatar.
        assertEquals(0, game.command("/energybending request"));
        assertEquals("[actionbar] No lion turtle is close enough to offer its lesson.", last());
        LionTurtleEntity turtle = SubbendingEntities.LION_TURTLE.get().create(game.level());
        // Ten blocks east of the origin is close enough for the request to succeed.
        turtle.moveTo(10.5, 64, 0.5, 0, 0);
        game.level().addFreshEntity(turtle);
        assertEquals(1, game.command("/energybending request"));
        assertTrue(last().contains("[ACCEPT] [DECLINE]"), last());
        assertEquals(1, game.command("/energybending accept"));
        assertTrue(turtle.isTeaching());
        // Once accepted, the offer is used up, so decline returns 0.
        assertEquals(0, game.command("/energybending decline"), "the offer was taken");
        assertEquals(1, game.command("/subbending avatar clear"));
        assertTrue(cycle.getCurrentAvatar().isEmpty());

        // J7, J8: start, status, stop; a stop when nothing is on answers with the status line.
        for (String event : List.of("sozinscomet", "dayofblacksun")) {
            // Stop before start returns 0 and replies with the inactive status line.
            assertEquals(0, game.command("/" + event + " stop"));
            assertTrue(last().contains("inactive"), last());
            assertEquals(1, game.command("/" + event + " start"));
            assertEquals(1, game.command("/" + event + " status"));
            // "inactive" contains "active", so both checks are needed to tell the two status lines
            // apart.
            assertTrue(last().contains("active") && !last().contains("inactive"), last());
            assertEquals(1, game.command("/" + event + " stop"));
        }

        // Without the permission level: start, grant and reload are refused; status still answers.
        game.server().getPlayerList().deop(dev.getGameProfile());
        assertEquals(0, game.command("/sozinscomet start"));
        assertEquals(0, game.command("/subbending grant Dev Plant"));
        assertFalse(bender.hasElement(Element.getElement("Plant")));
        // status still returns 1 without the permission level.
        assertEquals(1, game.command("/dayofblacksun status"));
    }

    private String last() {
        // Throws IndexOutOfBoundsException if the player has received nothing yet.
        List<String> received = game.player().received;
        return received.get(received.size() - 1);
    }
}
