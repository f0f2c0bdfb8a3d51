// Stand-in for Minecraft: BlockEntity; no block here has one (the mod only passes null), written for this mod's calls.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
