// Stand-in for Minecraft: MultiBufferSource, a buffer per render type; BufferSource counts what each gets, written for this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * Unlike Minecraft's BufferSource, nothing is drawn or batched here; buffers only collect
     * vertices to count.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder(type.mode(), type.format()));
        }

        public int vertexCount(RenderType renderType) {
            BufferBuilder buffer = buffers.get(renderType);
            return buffer == null ? 0 : buffer.vertexCount();
        }

        public int vertexCount() {
            return buffers.values().stream().mapToInt(BufferBuilder::vertexCount).sum();
        }
    }
}
