// Stand-in for Minecraft: Abilities (creative flags), written for this mod's calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;

    /** Host machinery: the flags of creative mode (true) or survival (false). */
    public void setCreative(boolean creative) {
        invulnerable = creative;
        mayfly = creative;
        instabuild = creative;
        if (!creative) {
            flying = false;
        }
    }
}
