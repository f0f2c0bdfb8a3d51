// Stand-in for Brigadier: a message text, written for this mod's calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
