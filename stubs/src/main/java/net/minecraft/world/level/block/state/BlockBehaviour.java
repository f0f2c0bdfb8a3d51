// Stand-in for Minecraft: BlockBehaviour and its Properties (hardness, collision, replaceable, random ticks, light), written for this mod's calls.
package net.minecraft.world.level.block.state;

import java.util.HashSet;
import java.util.Set;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public float getExplosionResistance() {
        return properties.explosionResistance;
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.isRandomlyTicking;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean replaceable;
        boolean isRandomlyTicking;
        boolean isAir;
        boolean noLootTable;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        final Set<TagKey<Block>> tags = new HashSet<>();

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** A copy of another block's properties; as in the game its drops are not copied (nor, here, its tags). */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.hasCollision = from.hasCollision;
            copy.replaceable = from.replaceable;
            copy.isRandomlyTicking = from.isRandomlyTicking;
            copy.isAir = from.isAir;
            copy.lightEmission = from.lightEmission;
            return copy;
        }

        public Properties randomTicks() {
            isRandomlyTicking = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }

        public Properties noLootTable() {
            noLootTable = true;
            return this;
        }

        /** Host machinery: the block is a member of this tag (the stand-in has no tag files). */
        public Properties tag(TagKey<Block> tag) {
            tags.add(tag);
            return this;
        }

        public boolean hasLootTable() {
            return !noLootTable;
        }
    }
}
