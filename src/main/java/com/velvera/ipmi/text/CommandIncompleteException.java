package com.velvera.ipmi.text;

/** The command words stop before they name a command. */
public class CommandIncompleteException extends Exception {
	/**
	 * Parser.parse throws this when the words run out before reaching a keyword that names a
	 * command.
	 */
	public CommandIncompleteException(String message) {
		super(message);
	}
}
