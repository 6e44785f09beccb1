package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

/**
 * A command of the command-line tool. The parser makes it and sets the words after the command's
 * own as its parameters; it prints through the MOut of that parser and ends with a status code.
 */
public abstract class Command {
	public boolean isSupportBackgroundModeForTaskRunCommand = true;
	protected IPMIInterfaceConfig config;
	/**
	 * 0 unless the command sets it.
	 */
	protected int statusCode;
	/** null when there are none */
	protected String[] parameters;
	/**
	 * MOut.G looks the command's output up by this parser.
	 */
	Parser originalParser;

	public void setConfig(IPMIInterfaceConfig config) {
		this.config = config;
	}

	public void setOriginalParser(Parser parser) {
		originalParser = parser;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String[] getParameters() {
		return parameters;
	}

	/** Checks the parameters; a command that fails here prints why and does not run. */
	public boolean preValidate() {
		return true;
	}

	public abstract void runCommand() throws Exception;

	public void execute() throws Exception {
		// When preValidate fails, nothing runs and statusCode stays as it was.
		if (preValidate())
			runCommand();
	}
}
