// Small replacement for Brigadier: holds the command tree, merges registrations and runs typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** A literal registered twice is merged with the first, and so are its children. */
    public void register(LiteralArgumentBuilder<S> command) {
        merge(root, command);
    }

    private static <S> void merge(ArgumentBuilder<S, ?> parent, ArgumentBuilder<S, ?> node) {
        for (ArgumentBuilder<S, ?> old : parent.getChildren()) {
            if (old.getClass() == node.getClass() && name(old).equals(name(node))) {
                if (node.getCommand() != null) old.executes(node.getCommand());
                for (ArgumentBuilder<S, ?> c : node.getChildren()) merge(old, c);
                return;
            }
        }
        parent.then(node);
    }

    private static String name(ArgumentBuilder<?, ?> n) {
        return n instanceof LiteralArgumentBuilder<?> l ? l.getLiteral() : ((RequiredArgumentBuilder<?, ?>) n).getName();
    }

    /** Walks the tree word by word, literals first; a child whose requirement fails counts as absent. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            String[] word = rest.split(" +", 2);
            String after = word.length > 1 ? word[1] : "";
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> c : node.getChildren()) {
                if (c instanceof LiteralArgumentBuilder<?> l && l.getLiteral().equals(word[0]) && c.getRequirement().test(source)) {
                    next = c;
                    break;
                }
            }
            // Only the first argument child whose requirement passes is tried, with no fallback to
            // a sibling when parsing fails. Brigadier tries each candidate and keeps the best
            // parse.
            for (ArgumentBuilder<S, ?> c : node.getChildren()) {
                if (next == null && c instanceof RequiredArgumentBuilder<?, ?> a && c.getRequirement().test(source)) {
                    args.put(a.getName(), a.getType().parse(a.getType().greedy() ? rest : word[0]));
                    if (a.getType().greedy()) after = "";
                    next = c;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Comando desconocido: " + input);
            node = next;
            rest = after;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Comando incompleto: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
