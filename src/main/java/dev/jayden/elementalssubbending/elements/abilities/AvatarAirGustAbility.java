/*
 * Casts an Avatar-state air gust in a single call. Once activeAvatar returns a player, it breaks
 * blocks in a cone up to 100 blocks ahead and launches every living target in the cone forward. It
 * then sets off four explosions along the look line and ends the ability.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class AvatarAirGustAbility implements Ability {
    @Override
    public void onCall(Bender bender, long deltaT) {
        ServerPlayer player = AvatarStateAttackSupport.activeAvatar(bender, 42f, "avatarAirGust");
        // A null player means the gate in activeAvatar refused the cast, so nothing happens.
        if (player == null) return;

        ServerLevel world = player.serverLevel();
        Vec3 forward = AvatarStateAttackSupport.forward(player);
        Vec3 start = player.getEyePosition().add(forward.scale(1.2));

        world.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 2f, 0.65f);
        AvatarStateAttackSupport.breakCone(world, player, start, forward, 100, 1.7, 8.0, 35f, 3200);

        for (LivingEntity target : AvatarStateAttackSupport.targetsInCone(player, 100, 15)) {
            AvatarStateAttackSupport.launch(player, target, forward, 8.5, 2.4);
        }

        // The explosions land at 22, 44, 66 and 88 blocks beyond start.
        for (int i = 1; i <= 4; i++) {
            AvatarStateAttackSupport.explosion(world, player, start.add(forward.scale(i * 22.0)), 2.6f, false);
        }

        AbilitySupport.finish(bender);
    }

    public void onRemove(Bender bender) {}
}
