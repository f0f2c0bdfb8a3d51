// Stand-in for Minecraft: EntityDataSerializers, written for this mod's calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = value -> value;
    public static final EntityDataSerializer<Integer> INT = value -> value;

    private EntityDataSerializers() {
    }
}
