package dev.jayden.elementalssubbending.avatar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.config.AvatarGameplayConfig;
import dev.saperate.elementals.data.Bender;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** AvatarStateManager's rules: its refusals, the earth ring, and the cooldown running out. */
class AvatarStateRulesTest {
    private Launcher.Game game;

    @Test
    void refusesActivatesAndCoolsDown() {
        game = Launcher.boot(Dist.DEDICATED_SERVER);
        ServerPlayer dev = game.player();
        Bender bender = Bender.getBender(dev);
        String locked = "[actionbar] You have not unlocked the Avatar State.";

        toggle();
        assertEquals(locked, last(), "no Avatar element");
        game.command("/subbending grant Dev Avatar");
        assertFalse(AvatarStateManager.canActivate(dev, false, false));
        assertEquals(locked, last(), "no avatarState upgrade");
        bender.plrData.unlock("avatarState");
        EnergyBendingState.get(game.server()).seal(dev.getUUID(), new EnergyBendingState.SealedBending(Set.of(), Set.of(), ""));
        assertFalse(AvatarStateManager.canActivate(dev, false, false));
        assertEquals("[actionbar] Your bending is sealed.", last());
        EnergyBendingState.get(game.server()).unseal(dev.getUUID());

        toggle();
        assertTrue(AvatarStateManager.isActive(dev));
        NetworkPayloads.AvatarStateStart start = (NetworkPayloads.AvatarStateStart) lastPayload();
        assertEquals(dev.getUUID(), start.uuid());
        assertEquals(34, start.earthBallsRemaining());
        assertEquals(34, AvatarStateManager.spendEarthRingForShrapnel(dev, 40));
        assertEquals(0, AvatarStateManager.earthRingBalls(dev));

        AvatarGameplayConfig.get().avatarStateCooldownSeconds = 1;
        toggle();
        assertFalse(AvatarStateManager.isActive(dev));
        toggle();
        assertFalse(AvatarStateManager.isActive(dev));
        assertEquals("[actionbar] The Avatar State is recovering for 1 more seconds.", last());
        game.tick(20);
        toggle();
        assertTrue(AvatarStateManager.isActive(dev));
    }

    /** The U key's packet, as the client sends it; the server runs it on its next tick. */
    private void toggle() {
        ServerPlayNetworking.receive(new NetworkPayloads.ToggleAvatarState(), game.server(), game.player());
        game.tick();
    }

    private String last() {
        List<String> received = game.player().received;
        return received.get(received.size() - 1);
    }

    private CustomPacketPayload lastPayload() {
        List<CustomPacketPayload> payloads = game.player().connection.payloads;
        return payloads.get(payloads.size() - 1);
    }
}
