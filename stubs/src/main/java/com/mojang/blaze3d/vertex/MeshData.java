// Stand-in for Minecraft (blaze3d): MeshData, a built buffer (its vertex count), written for this mod's calls.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final int vertexCount;

    public MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
        this.mode = mode;
        this.format = format;
        this.vertexCount = vertexCount;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    public int vertexCount() {
        return vertexCount;
    }

    /**
     * Empty here; the game's close frees the mesh's native memory.
     */
    @Override
    public void close() {
    }
}
