package com.velvera.ipmi.text;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a command prints: the console, or a buffer that can be read back. Each parser has its
 * own, and a command finds it through the parser that made it.
 */
public class MOut {
	/**
	 * A plain HashMap: every access goes through the synchronized static methods.
	 */
	static final Map<Parser, MOut> registry = new HashMap<>();
	static final MOut CONSOLE = new MOut();

	/**
	 * A StringBuffer, so appends from several threads do not interleave within one call.
	 */
	final StringBuffer buffer;

	/** Prints to the console. */
	public MOut() {
		this(null);
	}

	MOut(StringBuffer buffer) {
		this.buffer = buffer;
	}

	public static synchronized void addMOut(Parser parser, MOut out) {
		registry.put(parser, out);
	}

	public static synchronized void removeMOut(Parser parser) {
		registry.remove(parser);
	}

	/** The output of the command's parser; the console when it has none. */
	public static synchronized MOut G(Command command) {
		// Falls back to the console when the parser was never set or never registered.
		return registry.getOrDefault(command.originalParser, CONSOLE);
	}

	public void print(String text) {
		if (buffer == null)
			System.out.print(text);
		else
			buffer.append(text);
	}

	public void println(String text) {
		print(text + System.lineSeparator());
	}

	public String getBufferContent() {
		// The console instance has no buffer and returns "".
		return buffer == null ? "" : buffer.toString();
	}

	public void bufferToFile(String file) throws IOException {
		// Overwrites the file.
		Files.writeString(Paths.get(file), getBufferContent());
	}
}
