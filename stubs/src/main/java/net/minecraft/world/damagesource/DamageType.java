// Stand-in for Minecraft: DamageType, a kind of damage with its message id and tags, written for this mod's calls.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.TagKey;

public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
