// Stand-in for Minecraft: the registry access given to command registration (nothing is looked up here), written for this mod's calls.
package net.minecraft.commands;

public interface CommandBuildContext {
}
