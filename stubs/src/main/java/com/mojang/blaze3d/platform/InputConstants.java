// Stand-in for Minecraft (blaze3d): InputConstants, keys by GLFW code and their "key.keyboard.x" names, written for this mod's calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InputConstants {
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();

    static {
        String[][] names = {
                {"32", "space"}, {"39", "apostrophe"}, {"44", "comma"}, {"45", "minus"}, {"46", "period"},
                {"47", "slash"}, {"59", "semicolon"}, {"61", "equal"}, {"91", "left.bracket"}, {"92", "backslash"},
                {"93", "right.bracket"}, {"96", "grave.accent"}, {"256", "escape"}, {"257", "enter"}, {"258", "tab"},
                {"259", "backspace"}, {"260", "insert"}, {"261", "delete"}, {"262", "right"}, {"263", "left"},
                {"264", "down"}, {"265", "up"}, {"280", "caps.lock"}, {"340", "left.shift"}, {"341", "left.control"},
                {"342", "left.alt"}, {"343", "left.win"}, {"344", "right.shift"}, {"345", "right.control"},
                {"346", "right.alt"}, {"347", "right.win"}, {"-1", "unknown"}};
        for (String[] n : names) {
            KEY_NAMES.put(Integer.parseInt(n[0]), n[1]);
        }
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    // The key a saved name stands for ("key.keyboard.h"), UNKNOWN when none (GLFW codes end at 348).
    public static Key getKey(String name) {
        for (Type type : Type.values()) {
            for (int code = 0; code <= 348; code++) {
                Key key = type.getOrCreate(code);
                if (key.getName().equals(name)) {
                    return key;
                }
            }
        }
        return UNKNOWN;
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public Type getType() {
            return type;
        }

        // As the game shows a key: the character of a printable key, else the words of its name.
        public String getDisplayName() {
            if (value == -1) {
                return "Not Bound";
            }
            if (type == Type.KEYSYM && value > 32 && value < 127) {
                return String.valueOf((char) value).toUpperCase(Locale.ROOT);
            }
            StringBuilder out = new StringBuilder();
            for (String word : name.substring(name.indexOf('.', 4) + 1).split("\\.")) {
                out.append(out.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return out.toString();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int code) {
            Key key = keys.get(code);
            if (key == null) {
                key = new Key(this, code, prefix + "." + suffix(code));
                keys.put(code, key);
            }
            return key;
        }

        private String suffix(int code) {
            if (this == MOUSE) {
                return switch (code) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(code + 1);
                };
            }
            if ((code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')) {
                return String.valueOf((char) code).toLowerCase(Locale.ROOT);
            }
            if (code >= 290 && code <= 314) {
                return "f" + (code - 289);
            }
            if (code >= 320 && code <= 329) {
                return "keypad." + (code - 320);
            }
            return KEY_NAMES.getOrDefault(code, String.valueOf(code));
        }
    }
}
