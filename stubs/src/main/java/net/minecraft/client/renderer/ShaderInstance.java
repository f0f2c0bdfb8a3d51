// Stand-in for Minecraft: ShaderInstance, a named shader program (never compiled), written for this mod's calls.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
