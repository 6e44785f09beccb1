/*
 * Makes an MOut that collects printed text in a buffer instead of printing it.
 */
package com.velvera.ipmi.text;

public class MOutFactory {
	public static MOut createMOutInstanceWtihBufferOutput() {
		return new MOut(new StringBuffer());
	}
}
