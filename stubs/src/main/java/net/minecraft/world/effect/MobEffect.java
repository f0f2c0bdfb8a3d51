// Stand-in for Minecraft: MobEffect, a kind of status effect (its work is done by LivingEntity), written for this mod's calls.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    protected MobEffect(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
