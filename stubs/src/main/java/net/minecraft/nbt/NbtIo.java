// Stand-in for Minecraft: NbtIo, reads and writes tags in this stand-in's own binary form, written for this mod's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NbtIo {
    /** Writes id then payload; a null tag is written as the end id alone. */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        if (tag == null) {
            out.writeByte(Tag.TAG_END);
            return;
        }
        out.writeByte(tag.getId());
        tag.write(out);
    }

    /** Reads what writeAnyTag wrote; null for the end id. */
    public static Tag readAnyTag(DataInput in) throws IOException {
        byte id = in.readByte();
        // Gives null for the end id, where Minecraft gives its end tag.
        return id == Tag.TAG_END ? null : readPayload(id, in);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        // Writes no root name; Minecraft's NbtIo.write puts an empty name string after the id.
        writeAnyTag(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        Tag tag = readAnyTag(in);
        if (tag != null && !(tag instanceof CompoundTag)) throw new IOException("Root tag must be a compound tag");
        return (CompoundTag) tag;
    }

    static Tag readPayload(byte id, DataInput in) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(type, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    tag.put(key, readPayload(type, in));
                }
                return tag;
            }
            // Byte, short, byte-array and long-array ids land here; Minecraft reads them.
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
