// Stand-in for Brigadier: the kind of a command error, written for this mod's calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
