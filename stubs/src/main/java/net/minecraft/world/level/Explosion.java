// Stand-in for Minecraft: Explosion; hurts and pushes living entities in reach, then removes blocks in its radius unless the interaction is NONE, written for this mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final Level.ExplosionInteraction interaction;
    private final DamageSource damageSource;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.interaction = interaction;
        this.damageSource = level.damageSources().explosion(source, getIndirectSourceEntity());
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public Entity getIndirectSourceEntity() {
        if (source instanceof Projectile projectile) {
            return projectile.getOwner();
        }
        return source instanceof LivingEntity ? source : null;
    }

    public boolean breaksBlocks() {
        if (interaction == Level.ExplosionInteraction.MOB) {
            return level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        }
        // TRIGGER counts as breaking here; in the game it only triggers blocks such as buttons and
        // breaks none.
        return interaction != Level.ExplosionInteraction.NONE;
    }

    /** Picks the blocks to remove and hurts and pushes the living entities in reach (2 × radius), as the game does. */
    public void explode() {
        if (breaksBlocks()) {
            int r = Mth.ceil(radius);
            BlockPos center = BlockPos.containing(x, y, z);
            for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
                BlockState state = level.getBlockState(pos);
                // Any block within the radius whose resistance is at most 3 × radius goes; the
                // game casts fading rays instead, so strong blocks shield those behind.
                if (state.isAir() || !state.getFluidState().isEmpty() || !level.isInWorldBounds(pos)
                        || Vec3.atCenterOf(pos).distanceToSqr(x, y, z) > radius * radius
                        || state.getDestroySpeed(level, pos) < 0.0F || state.getBlock().getExplosionResistance() > radius * 3.0F) {
                    continue;
                }
                toBlow.add(pos.immutable());
            }
        }
        double reach = radius * 2.0;
        AABB box = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        for (Entity entity : level.getEntities(source, box, e -> e instanceof LivingEntity)) {
            LivingEntity living = (LivingEntity) entity;
            double distance = Math.sqrt(living.distanceToSqr(center())) / reach;
            if (distance > 1.0) {
                continue;
            }
            Vec3 direction = new Vec3(living.getX() - x, living.getEyeY() - y, living.getZ() - z);
            if (direction.lengthSqr() < 1.0E-8) {
                continue;
            }
            direction = direction.normalize();
            double impact = 1.0 - distance;
            // Impact ignores cover here; the game scales it by how much of the entity the blast
            // sees.
            living.hurt(damageSource, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            double knockback = impact * (1.0 - living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            living.setDeltaMovement(living.getDeltaMovement().add(direction.scale(knockback)));
            living.hurtMarked = true;
        }
    }

    /** Plays the sound, removes the chosen blocks and, for a fiery explosion, lights some of the cleared cells. */
    public void finalizeExplosion() {
        level.playSound(null, BlockPos.containing(x, y, z), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F, 1.0F);
        for (BlockPos pos : toBlow) {
            // Removed blocks drop nothing here; the game drops their loot.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(pos).isAir()
                        && Blocks.FIRE.defaultBlockState().canSurvive(level, pos)) {
                    level.setBlock(pos, Blocks.FIRE.defaultBlockState(), 3);
                }
            }
        }
    }
}
