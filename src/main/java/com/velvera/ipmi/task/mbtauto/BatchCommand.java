package com.velvera.ipmi.task.mbtauto;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** A script of command-line tool commands, one per line; lines starting with # are comments. */
public class BatchCommand {
	final List<String[]> commands = new ArrayList<>();

	public void load(String file) throws IOException {
		// load appends, so loading two files runs both scripts in order.
		for (String line : Files.readAllLines(Paths.get(file)))
			if (!line.isBlank() && !line.trim().startsWith("#"))
				commands.add(line.trim().split("\\s+"));
	}

	/** The command words of each step. */
	public String[][] toStringArray() {
		return commands.toArray(new String[0][]);
	}
}
