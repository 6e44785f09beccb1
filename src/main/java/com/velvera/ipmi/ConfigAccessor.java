package com.velvera.ipmi;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/** A properties file in a folder; a value set is written to the file at once. */
public class ConfigAccessor {
	final File file;
	final Properties properties = new Properties();

	public ConfigAccessor(String dir, String fileName) {
		file = new File(dir, fileName);
		// A missing or unreadable file leaves the properties empty. A read error is only printed.
		if (file.exists())
			try (Reader in = new FileReader(file)) {
				properties.load(in);
			} catch (IOException ex) {
				System.err.println("Cannot read " + file + ": " + ex.getMessage());
			}
	}

	/** null when the key is absent */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
		// Every set rewrites the whole file with all properties. If the write fails, it is only
		// printed and the new value still stays in memory.
		try (Writer out = new FileWriter(file)) {
			properties.store(out, null);
		} catch (IOException ex) {
			System.err.println("Cannot write " + file + ": " + ex.getMessage());
		}
	}
}
