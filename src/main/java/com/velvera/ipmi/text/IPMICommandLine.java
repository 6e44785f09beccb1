/*
 * Runs one tool command: it parses the words after ip, user and password, gives the command a
 * config for that device and its parser, executes it, and returns its status code.
 */
package com.velvera.ipmi.text;

import java.util.Arrays;

import com.velvera.ipmi.IPMIInterfaceConfig;

/**
 * The command-line tool: java com.velvera.ipmi.text.IPMICommandLine <ip> <user> <password>
 * <command words...>. Prints through MOut and exits with the command's status code.
 */
public class IPMICommandLine {
	public static void main(String[] args) {
		System.exit(run(args));
	}

	static int run(String[] args) {
		Parser parser = new Parser();
		MOut out = new MOut();
		MOut.addMOut(parser, out);
		Command command = null;
		try {
			// With three or fewer arguments nothing is parsed, so command stays null and usage is
			// printed.
			if (args.length > 3)
				command = parser.parse(parser.getArgumentRoot(), Arrays.copyOfRange(args, 3, args.length));
		} catch (CommandIncompleteException ex) {
			out.println(ex.getMessage());
		}
		if (command == null) {
			out.println("Usage: <ip> <user> <password> <command>");
			out.println("Commands:");
			out.print(parser.usage());
			// 180 is also returned when a word is unknown or the words stop early.
			return 180; // parser error
		}
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(args[0]);
		config.setUserName(args[1]);
		config.setPassword(args[2]);
		command.setConfig(config);
		command.setOriginalParser(parser);
		try {
			command.execute();
		} catch (Exception ex) {
			out.println(ex.getMessage());
		}
		// Unregistering drops the parser from the static MOut registry once the command is done.
		MOut.removeMOut(parser);
		return command.getStatusCode();
	}
}
