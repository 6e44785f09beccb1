/*
 * True only when the os.name property starts with Windows; a missing property counts as not
 * Windows.
 */
package EvriVex;

public class BrowserControl {
	public static boolean isWindowsPlatform() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}
}
