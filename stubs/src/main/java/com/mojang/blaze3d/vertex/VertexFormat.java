// Stand-in for Minecraft (blaze3d): VertexFormat, a named vertex layout, written for this mod's calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES,
        TRIANGLES,
        QUADS
    }
}
