package EvriVex;

import java.util.ResourceBundle;

/** The texts of the views, from the bundle EvriVex/L; a key it lacks shows as itself. */
public class L {
	static final ResourceBundle BUNDLE = ResourceBundle.getBundle("EvriVex.L");

	public static String t(String key) {
		// containsKey avoids the MissingResourceException that getString throws for an unknown
		// key.
		return BUNDLE.containsKey(key) ? BUNDLE.getString(key) : key;
	}
}
