// Stand-in for NeoForge (FML): marker of a mod container extension, written for this mod's calls.
package net.neoforged.fml;

public interface IExtensionPoint {
}
