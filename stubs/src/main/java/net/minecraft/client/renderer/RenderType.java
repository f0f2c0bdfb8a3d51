// Stand-in for Minecraft: RenderType, a named kind of buffer with its vertex layout, written for this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * Holds only a name, draw mode and vertex format; Minecraft's render types also set up and clear
 * GL state around drawing.
 */
public abstract class RenderType {
    private static final RenderType LINES = new Simple("lines", VertexFormat.Mode.LINES, DefaultVertexFormat.POSITION_COLOR_NORMAL);
    private static final RenderType SOLID = new Simple("solid", VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);

    private final String name;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;

    protected RenderType(String name, VertexFormat.Mode mode, VertexFormat format) {
        this.name = name;
        this.mode = mode;
        this.format = format;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    @Override
    public String toString() {
        return name;
    }

    private static final class Simple extends RenderType {
        Simple(String name, VertexFormat.Mode mode, VertexFormat format) {
            super(name, mode, format);
        }
    }
}
