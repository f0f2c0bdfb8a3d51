// Stand-in for Minecraft: AbstractClientPlayer, a player as the client sees it, following its server player, written for this mod's calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Starts at the origin, unlike Minecraft, which uses the level's shared spawn position and
        // angle.
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    // Host machinery: what the server sends each tick (id, position, rotation, motion, health, flags, held items).
    public void syncFrom(Player source) {
        setId(source.getId());
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
        setPos(source.getX(), source.getY(), source.getZ());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        yBodyRot = source.yBodyRot;
        yHeadRot = source.yHeadRot;
        setDeltaMovement(source.getDeltaMovement());
        setOnGround(source.onGround());
        setShiftKeyDown(source.isShiftKeyDown());
        setHealth(source.getHealth());
        tickCount = source.tickCount;
        Abilities from = source.getAbilities();
        Abilities to = getAbilities();
        to.invulnerable = from.invulnerable;
        to.flying = from.flying;
        to.mayfly = from.mayfly;
        to.instabuild = from.instabuild;
        to.mayBuild = from.mayBuild;
        setItemInHand(InteractionHand.MAIN_HAND, source.getMainHandItem());
        setItemInHand(InteractionHand.OFF_HAND, source.getOffhandItem());
    }
}
