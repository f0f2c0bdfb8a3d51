package dev.jayden.elementalssubbending.avatar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J27: the Avatar dies and respawns; the cycle passes on, or stays with a permanent Avatar; the cycle is saved. */
class AvatarCycleTest {
    @Test
    void cyclePassesOnOrStaysAndIsSaved() throws Exception {
        settings("");
        Launcher.Game game = Launcher.boot(Dist.DEDICATED_SERVER);
        game.command("/subbending avatar set Dev");
        ServerPlayer other = game.server().joinPlayer("Other");

        kill(game, game.player());
        Bender next = Bender.getBender(other);
        for (String element : new String[]{"Air", "Water", "Earth", "Fire"}) {
            assertTrue(next.hasElement(Element.getElement(element)), element);
        }
        assertTrue(other.received.contains("[chat] The Avatar Cycle continues through you."));
        AvatarCycleState state = AvatarCycleState.get(game.server());
        assertEquals(other.getUUID(), state.getCurrentAvatar().orElseThrow());
        assertEquals("Dev", state.getLives().get(0).name());

        // A permanent Avatar named in the settings keeps the cycle; no life is recorded.
        settings("Other");
        game.command("/subbending reload");
        kill(game, other);
        ServerPlayer respawned = game.server().getPlayerList().getPlayerByName("Other");
        assertTrue(respawned.received.contains("[chat] The Avatar Cycle remains bound to you."));
        assertEquals(other.getUUID(), state.getCurrentAvatar().orElseThrow());
        assertEquals(1, state.getLives().size());
        int cycle = state.getCycleIndex();

        game.server().stop();
        Launcher.Game again = Launcher.boot(Dist.DEDICATED_SERVER);
        AvatarCycleState loaded = AvatarCycleState.get(again.server());
        assertEquals(other.getUUID(), loaded.getCurrentAvatar().orElseThrow());
        assertEquals(cycle, loaded.getCycleIndex());
        assertEquals(state.getLives(), loaded.getLives());
        again.command("/subbending avatar info");
        assertTrue(again.player().received.get(0).contains("past lives: 1\n  #1 Dev"), again.player().received.get(0));
    }

    private static void kill(Launcher.Game game, ServerPlayer player) {
        player.hurt(player.damageSources().generic(), 100.0f);
        game.tick();
    }

    private static void settings(String permanentAvatar) throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "elementalssubbending-avatar.json"), "{\"permanentAvatarName\": \"" + permanentAvatar + "\"}");
    }
}
