package dev.jayden.elementalssubbending.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;

import dev.jayden.elementalssubbending.avatar.AvatarStateManager;
import dev.jayden.elementalssubbending.avatar.NetworkPayloads;
import dev.saperate.elementals.data.Bender;

import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.ClientHost;
import standin.Launcher;

/** J36: the U key on the client reaches the server; the start packet gives the client Avatar State visuals each frame. */
class AvatarStateVisualsTest {
    @Test
    void uKeyTogglesAvatarStateAndFramesDrawItsVisuals() {
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        assertEquals(1, game.command("/subbending grant Dev Avatar"));
        Bender.getBender(game.player()).plrData.unlock("avatarState");
        long drawn = BufferUploader.drawnVertices();
        pressU(game);
        assertTrue(AvatarStateManager.isActive(game.player()));
        assertTrue(game.player().connection.payloads.stream().anyMatch(p -> p instanceof NetworkPayloads.AvatarStateStart));
        game.tick(240); // entry, rings and the held state, a frame each tick
        assertTrue(BufferUploader.drawnVertices() > drawn);

        pressU(game);
        assertFalse(AvatarStateManager.isActive(game.player()));
        game.tick();
        drawn = BufferUploader.drawnVertices();
        game.tick(5);
        assertEquals(drawn, BufferUploader.drawnVertices()); // the stop packet cleared the client's visual state
    }

    private static void pressU(Launcher.Game game) {
        ClientHost.press(GLFW.GLFW_KEY_U);
        ClientHost.release(GLFW.GLFW_KEY_U);
        game.tick(2);
    }
}
