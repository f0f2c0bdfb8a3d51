// Stand-in for Minecraft: Biome; a level has one biome, named by its key, written for this mod's calls.
package net.minecraft.world.level.biome;

public class Biome {
}
