// Stand-in for Minecraft (blaze3d): BufferUploader, "draws" a mesh by counting it, written for this mod's calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static long drawnVertices;

    public static void drawWithShader(MeshData mesh) {
        // Only counts here; the game uploads and draws the mesh.
        drawnVertices += mesh.vertexCount();
        mesh.close();
    }

    public static long drawnVertices() {
        return drawnVertices;
    }
}
