// Stand-in for Minecraft: IntTag, an NBT int, written for this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        // New tag each call; Minecraft reuses cached tags for -128 to 1024.
        return new IntTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public String getAsString() {
        return value + "";
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }
}
