// Stand-in for Minecraft: ShortTag, an NBT short, written for this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) {
        this.value = value;
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
    }

    @Override
    public String getAsString() {
        return value + "s";
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(value);
    }
}
