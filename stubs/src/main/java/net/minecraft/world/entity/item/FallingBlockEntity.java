// Stand-in for Minecraft: FallingBlockEntity, a block that falls and lands (placing itself), written for this mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class FallingBlockEntity extends Entity {
    public int time;
    public boolean dropItem = true;
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    private boolean cancelDrop;
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax = 40;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        blockState = state;
        moveTo(x, y, z, 0.0F, 0.0F);
    }

    /** Takes the block out of the world (leaving its fluid) and adds it to the level as a falling entity. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        BlockState falling = state.hasProperty(BlockStateProperties.WATERLOGGED)
                ? state.setValue(BlockStateProperties.WATERLOGGED, false) : state;
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, falling);
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setHurtsEntities(float fallDamagePerDistance, int fallDamageMax) {
        hurtEntities = true;
        this.fallDamagePerDistance = fallDamagePerDistance;
        this.fallDamageMax = fallDamageMax;
    }

    public void disableDrop() {
        cancelDrop = true;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    /** Falls; on landing places its block where it may (else drops it as an item); gives up after 600 ticks in the air. */
    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        xo = getX();
        yo = getY();
        zo = getZ();
        time++;
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        }
        move(MoverType.SELF, getDeltaMovement());
        if (!level().isClientSide) {
            BlockPos pos = blockPosition();
            if (!onGround()) {
                if (time > 600 || time > 100 && !level().isInWorldBounds(pos)) {
                    // Minecraft also requires the doEntityDrops game rule before dropping; this
                    // stub ignores it, here and on landing.
                    if (dropItem && !cancelDrop) {
                        spawnDrop(pos);
                    }
                    discard();
                }
            } else {
                setDeltaMovement(getDeltaMovement().multiply(0.7, -0.5, 0.7));
                discard();
                if (!cancelDrop) {
                    BlockState there = level().getBlockState(pos);
                    // Minecraft also refuses to place the block while the block below is still
                    // free to fall into, and it runs the block's landing callback; this stub does
                    // neither.
                    if (there.canBeReplaced() && blockState.canSurvive(level(), pos)) {
                        level().setBlock(pos, blockState, 3);
                    } else if (dropItem) {
                        spawnDrop(pos);
                    }
                }
            }
        }
        setDeltaMovement(getDeltaMovement().scale(0.98));
    }

    private void spawnDrop(BlockPos pos) {
        Block.popResource(level(), pos, new ItemStack(blockState.getBlock().asItem()));
    }

    @Override
    protected void onLanded(float fallDistance) {
        if (!hurtEntities) {
            return;
        }
        int distance = Mth.ceil(fallDistance - 1.0F);
        if (distance < 0) {
            return;
        }
        // Minecraft may also damage a landing anvil, but this stub never does.
        float damage = Math.min(Mth.floor(distance * fallDamagePerDistance), fallDamageMax);
        for (Entity entity : level().getEntities(this, getBoundingBox(), e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator())) {
            entity.hurt(damageSources().fallingBlock(this), damage);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only the block id is saved, and it is read back as its default state, so properties are
        // lost; Minecraft saves the whole state under BlockState.
        tag.putString("Block", BuiltInRegistries.BLOCK.getKey(blockState.getBlock()).toString());
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", dropItem);
        tag.putBoolean("CancelDrop", cancelDrop);
        tag.putBoolean("HurtEntities", hurtEntities);
        tag.putFloat("FallHurtAmount", fallDamagePerDistance);
        tag.putInt("FallHurtMax", fallDamageMax);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        blockState = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Block"))).defaultBlockState();
        time = tag.getInt("Time");
        dropItem = tag.getBoolean("DropItem");
        cancelDrop = tag.getBoolean("CancelDrop");
        hurtEntities = tag.getBoolean("HurtEntities");
        fallDamagePerDistance = tag.getFloat("FallHurtAmount");
        fallDamageMax = tag.getInt("FallHurtMax");
    }
}
