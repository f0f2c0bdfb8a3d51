// Stand-in for Minecraft (blaze3d): BufferBuilder, counts the vertices it gets and builds a MeshData, written for this mod's calls.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private boolean building = true;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    public int vertexCount() {
        return vertices;
    }

    public MeshData buildOrThrow() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        if (vertices == 0) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return new MeshData(mode, format, vertices);
    }
}
