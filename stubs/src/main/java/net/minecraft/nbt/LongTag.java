// Stand-in for Minecraft: LongTag, an NBT long, written for this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        // New tag each call; Minecraft reuses cached tags for -128 to 1024.
        return new LongTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public String getAsString() {
        return value + "L";
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }
}
