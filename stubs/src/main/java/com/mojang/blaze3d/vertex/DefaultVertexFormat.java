// Stand-in for Minecraft (blaze3d): DefaultVertexFormat, the vertex layouts this mod and the host use, written for this mod's calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
    public static final VertexFormat BLOCK = new VertexFormat("block");
}
