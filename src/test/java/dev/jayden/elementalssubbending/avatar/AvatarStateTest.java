package dev.jayden.elementalssubbending.avatar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.elements.AvatarElement;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.ClientHost;
import standin.Launcher;

/** J23: the Avatar State toggled with U (start and stop packets to every player in the level) and as the ability. */
class AvatarStateTest {
    @Test
    void uKeyAndAbilityToggleTheAvatarState() throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "elementalssubbending-avatar.json"), "{\"avatarStateCooldownSeconds\": 2}");
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        game.command("/subbending avatar set Dev");
        game.command("/subbending grant Dev Avatar");
        ServerPlayer dev = game.player();
        ServerPlayer other = game.server().joinPlayer("Other");
        Bender bender = Bender.getBender(dev);
        bender.plrData.unlock("avatarState");
        Ability[] before = bender.plrData.boundAbilities.clone();
        pressU(game);
        assertTrue(AvatarStateManager.isActive(dev));
        assertTrue(sent(dev, NetworkPayloads.AvatarStateStart.class) && sent(other, NetworkPayloads.AvatarStateStart.class));
        assertEquals(AvatarElement.get(), bender.getElement());
        assertArrayEquals(new Ability[]{AvatarElement.AIR_GUST, AvatarElement.EARTH_SHRAPNEL, AvatarElement.WATER_WAVE,
                AvatarElement.FIRE_SPLIT_SHOT}, bender.plrData.boundAbilities);

        pressU(game);
        assertFalse(AvatarStateManager.isActive(dev));
        assertTrue(sent(dev, NetworkPayloads.AvatarStateStop.class) && sent(other, NetworkPayloads.AvatarStateStop.class));
        assertArrayEquals(before, bender.plrData.boundAbilities);
        pressU(game);
        assertFalse(AvatarStateManager.isActive(dev));
        assertEquals("[actionbar] The Avatar State is recovering for 2 more seconds.", last(dev));

        // The ability: 30 chi to enter, a second cast ends it, a third inside the cooldown is refused.
        game.tick(40);
        bender.bindAbility(AvatarElement.AVATAR_STATE, 0);
        bender.castAbility(0);
        assertTrue(AvatarStateManager.isActive(dev));
        assertEquals(70f, bender.plrData.chi);
        bender.bindAbility(AvatarElement.AVATAR_STATE, 0);
        bender.castAbility(0);
        assertFalse(AvatarStateManager.isActive(dev));
        bender.bindAbility(AvatarElement.AVATAR_STATE, 0);
        bender.castAbility(0);
        assertFalse(AvatarStateManager.isActive(dev));
        assertEquals(70f, bender.plrData.chi);
        assertEquals("[actionbar] The Avatar State is recovering for 2 more seconds.", last(dev));
    }

    private static void pressU(Launcher.Game game) {
        ClientHost.press(GLFW.GLFW_KEY_U);
        ClientHost.release(GLFW.GLFW_KEY_U);
        game.tick(2);
    }

    private static boolean sent(ServerPlayer player, Class<? extends CustomPacketPayload> type) {
        List<CustomPacketPayload> payloads = player.connection.payloads;
        boolean found = payloads.stream().anyMatch(type::isInstance);
        payloads.clear();
        return found;
    }

    private static String last(ServerPlayer player) {
        return player.received.get(player.received.size() - 1);
    }
}
