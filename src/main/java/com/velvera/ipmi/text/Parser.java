package com.velvera.ipmi.text;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Turns the command words into a command: each command has one path of keywords from the
 * argument root, and the words after the path are its parameters.
 */
public class Parser {

	/** One keyword: the keywords that may follow it, or the command it names. */
	public static class ArgumentNode {
		final Map<String, ArgumentNode> words = new LinkedHashMap<>();
		Supplier<Command> command;

		ArgumentNode add(String word, Supplier<Command> command) {
			// computeIfAbsent keeps a word's existing children. add always sets the command, so
			// add(word, null) clears a command the word had.
			ArgumentNode node = words.computeIfAbsent(word, w -> new ArgumentNode());
			node.command = command;
			return node;
		}
	}

	/**
	 * Static, so every Parser shares the same tree.
	 */
	static final ArgumentNode ROOT = new ArgumentNode();
	static {
		ROOT.add("ipmi", null).add("sensor", IPMISensorCommand::new);
		ROOT.add("ikvm", ATENKVMCommand::new);
		ROOT.add("rko", RemoteKeyboardOperationIKVMCommand::new);
		ROOT.add("rsc", RemoteScreenCaptureIKVMCommand::new);
	}

	public ArgumentNode getArgumentRoot() {
		return ROOT;
	}

	/**
	 * The command named by the leading words, or null when a word is not known. Keywords are
	 * matched without regard to case.
	 */
	public Command parse(ArgumentNode node, String[] words) throws CommandIncompleteException {
		int i = 0;
		// The walk stops at the first word that names a command. A node's children are never
		// reached when the node itself has a command.
		while (node.command == null) {
			// E.g. ["ipmi"] throws. ["ipmi", "sensor", "x"] gives IPMISensorCommand with
			// parameters ["x"].
			if (i == words.length)
				throw new CommandIncompleteException("Incomplete command: " + String.join(" ", words));
			// Words are lowercased before lookup, so keywords must be added in lower case or they
			// never match.
			node = node.words.get(words[i++].toLowerCase());
			if (node == null)
				return null;
		}
		// Each parse makes a new command.
		Command command = node.command.get();
		// null, not an empty array, when no words remain.
		command.parameters = i < words.length ? Arrays.copyOfRange(words, i, words.length) : null;
		return command;
	}

	/** The keyword paths of all commands, one per line. */
	public String usage() {
		StringBuilder out = new StringBuilder();
		usage(ROOT, "", out);
		return out.toString();
	}

	void usage(ArgumentNode node, String path, StringBuilder out) {
		if (node.command != null)
			out.append("  ").append(path.trim()).append(System.lineSeparator());
		for (Map.Entry<String, ArgumentNode> word : node.words.entrySet())
			usage(word.getValue(), path + " " + word.getKey(), out);
	}
}
