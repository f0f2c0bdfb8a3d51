/*
 * Runs a timed magma armor ability on the server. A call either turns an active armor off, or
 * checks the ground, spends 24 and dresses the player in earth armor made from magma block, with
 * matching potion effects. Two static collections keyed by player UUID hold the state shared by
 * every instance and handler: when each armor expires, and which armors have cooled to obsidian.
 * The end-of-tick handler ends expired armor or the armor of dead players and swaps magma for
 * obsidian in water, while the damage listener sets attackers on fire. Neither handler runs until
 * register is called.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;
import dev.saperate.elementals.elements.earth.AbilityEarthArmor;
import dev.saperate.elementals.elements.earth.EarthElement;
import dev.saperate.elementals.items.EarthArmorItem;
import dev.saperate.elementals.items.ElementalsItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class MagmaArmorAbility implements Ability {
    /**
     * Maps a player UUID to the absolute game time when the armor expires. Having a key at all
     * marks the armor as active, and onCall uses that to switch it off.
     */
    private static final Map<UUID, Long> ACTIVE_UNTIL = new HashMap<>();
    /**
     * Holds the players whose armor has already turned to obsidian, so attackers are no longer set
     * on fire and the water swap happens once per activation.
     */
    private static final Set<UUID> OBSIDIAN_ARMOR = new HashSet<>();

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(MagmaArmorAbility::tick);
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> onDamaged(event.getEntity(), event.getSource()));
    }

    @Override
    public void onCall(Bender bender, long lastCallT) {
        // Only server players with the ability unlocked get past this; every exit path still calls
        // finish.
        if (!(bender.player instanceof ServerPlayer player) || !AbilitySupport.requireUnlocked(bender, "Lava", "magmaArmor")) {
            AbilitySupport.finish(bender);
            return;
        }
        // A second call while active switches the armor off. This happens before spend, so
        // switching off costs nothing.
        if (ACTIVE_UNTIL.containsKey(player.getUUID())) {
            deactivate(player);
            AbilitySupport.finish(bender);
            return;
        }
        // The player must stand on the ground on a bendable block. This is checked before spend,
        // so a failed check costs nothing.
        if (!player.onGround() || !EarthElement.isBlockBendable(player.serverLevel().getBlockState(player.blockPosition().below()), bender)) {
            AbilitySupport.finish(bender);
            return;
        }
        if (!AbilitySupport.spend(bender, 24f, "avatarStateEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }

        // The duration is in ticks: 300 (15 s) with the upgrade, otherwise 180 (9 s).
        int duration = bender.plrData.canUseUpgrade("magmaArmorDurationI") ? 300 : 180;
        equipArmor(player, Blocks.MAGMA_BLOCK);
        // Expiry is the current game time plus the duration. For example, 1000 + 180 = 1180, and
        // tick removes the armor on the first tick where the time is at least 1180. The effects
        // below use the same duration, so they run out together with the armor.
        ACTIVE_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime() + duration);
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 0));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, duration, 0));
        if (bender.plrData.canUseUpgrade("magmaArmorHeatI")) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 0));
        }
        AbilitySupport.finish(bender);
    }

    @Override
    public void onRemove(Bender bender) {
    }

    /**
     * Called for every incoming damage event on any living entity. Only entities that currently
     * have an active armor entry react.
     */
    public static void onDamaged(LivingEntity living, DamageSource source) {
        if (!ACTIVE_UNTIL.containsKey(living.getUUID())) return;

        Entity attacker = source.getEntity();
        // Self-inflicted damage and obsidian form never ignite. Only a living attacker is set on
        // fire, for 6 seconds.
        if (!OBSIDIAN_ARMOR.contains(living.getUUID()) && attacker instanceof LivingEntity attackerLiving && attackerLiving != living) {
            attackerLiving.igniteForSeconds(6.0f);
        }
    }

    /**
     * Walks the entries with an explicit iterator so that expired entries can be removed during
     * the loop without a concurrent modification error.
     */
    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Long>> iterator = ACTIVE_UNTIL.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // A player who is not on the player list is skipped this tick, and their entry is left
            // in place.
            if (player == null) continue;
            if (!player.isAlive() || player.serverLevel().getGameTime() >= entry.getValue()) {
                removeArmor(player);
                OBSIDIAN_ARMOR.remove(player.getUUID());
                iterator.remove();
                continue;
            }
            // Water cools the magma armor into obsidian for the rest of the duration
            if (!OBSIDIAN_ARMOR.contains(player.getUUID()) && isInWater(player)) {
                int remaining = (int) Math.max(20L, entry.getValue() - player.serverLevel().getGameTime());
                removeArmor(player);
                equipArmor(player, Blocks.OBSIDIAN);
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, remaining, 1));
                OBSIDIAN_ARMOR.add(player.getUUID());
            }
        }
    }

    /**
     * Besides being in water, a player counts as wet when their feet block or the block below
     * holds water, so standing on a water surface also counts.
     */
    private static boolean isInWater(ServerPlayer player) {
        return player.isInWater()
                || player.level().getFluidState(player.blockPosition()).is(FluidTags.WATER)
                || player.level().getFluidState(player.blockPosition().below()).is(FluidTags.WATER);
    }

    /**
     * Armor slots run from 0 for boots to 3 for the helmet. Each piece is built from the stack
     * already in that slot and the given block.
     */
    private static void equipArmor(ServerPlayer player, Block block) {
        NonNullList<ItemStack> stacks = player.getInventory().armor;
        stacks.set(3, ((EarthArmorItem) ElementalsItems.EARTH_HELMET.get()).getItemStack(stacks.get(3), block, player.level()));
        stacks.set(2, ((EarthArmorItem) ElementalsItems.EARTH_CHESTPLATE.get()).getItemStack(stacks.get(2), block, player.level()));
        stacks.set(1, ((EarthArmorItem) ElementalsItems.EARTH_LEGGINGS.get()).getItemStack(stacks.get(1), block, player.level()));
        stacks.set(0, ((EarthArmorItem) ElementalsItems.EARTH_BOOTS.get()).getItemStack(stacks.get(0), block, player.level()));
    }

    /**
     * Clears both state collections, then the armor, then the three effects. The effects are
     * removed whatever their source, including effects gained elsewhere.
     */
    private static void deactivate(ServerPlayer player) {
        ACTIVE_UNTIL.remove(player.getUUID());
        OBSIDIAN_ARMOR.remove(player.getUUID());
        removeArmor(player);
        player.removeEffect(MobEffects.FIRE_RESISTANCE);
        player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        player.removeEffect(MobEffects.DAMAGE_BOOST);
    }

    private static void removeArmor(ServerPlayer player) {
        AbilityEarthArmor.removeArmorSet(player.getInventory().armor);
    }
}
