// Small replacement for Brigadier: an integer argument with a minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;

    private IntegerArgumentType(int minimum) {
        this.minimum = minimum;
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /**
     * Parses a whole word given as a String, whereas Brigadier's parse reads from a StringReader.
     */
    @Override
    public Integer parse(String input) throws CommandSyntaxException {
        int v;
        try {
            v = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Se esperaba un entero: " + input);
        }
        if (v < minimum) throw new CommandSyntaxException("El entero no puede ser menor que " + minimum + ": " + v);
        return v;
    }
}
