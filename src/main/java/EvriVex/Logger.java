/*
 * Each call opens the file, writes one line and closes it again; if opening fails, the message
 * goes to standard error instead.
 */
package EvriVex;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Appends timestamped lines to EvriVex.log in the working directory. */
public class Logger {
	/**
	 * Synchronized so lines written from the poller and UI threads do not interleave.
	 */
	public static synchronized void writeLog(String message) {
		try (PrintWriter out = new PrintWriter(new FileWriter("EvriVex.log", true))) {
			out.println(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + " " + message);
		} catch (IOException ex) {
			// Printed without its time.
			System.err.println(message);
		}
	}
}
