package com.velvera.ipmi;

import java.util.function.Consumer;

/** Status messages of the session layer; the desktop manager shows them in its status bar. */
public class MessageCenter {
	static final MessageCenter INSTANCE = new MessageCenter();

	/**
	 * volatile, so a display set on one thread is used by every thread that puts messages.
	 */
	volatile Consumer<String> display = System.out::println;

	public static MessageCenter getInstance() {
		return INSTANCE;
	}

	/**
	 * Messages go to standard output until a display is set.
	 */
	public void setDisplay(Consumer<String> display) {
		this.display = display;
	}

	public void put(String message) {
		display.accept(message);
	}
}
