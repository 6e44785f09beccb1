/*
 * Checked exception that SWLicenseAdapter throws for an expired product key.
 */
package com.velvera.ipmi.lic;

public class SWKeyExpiredException extends Exception {
	public SWKeyExpiredException(String message) {
		super(message);
	}
}
