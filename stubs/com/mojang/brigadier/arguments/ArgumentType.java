// Small replacement for Brigadier: parses one word of the input, or the rest of the line when greedy.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String input) throws CommandSyntaxException;

    default boolean greedy() {
        return false;
    }
}
