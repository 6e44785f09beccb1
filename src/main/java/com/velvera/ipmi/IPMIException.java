package com.velvera.ipmi;

/**
 * Raised when a request gets no reply or a nonzero completion code.
 */
public class IPMIException extends Exception {
	public IPMIException(String message) {
		super(message);
	}

	/**
	 * response is the reply that caused the failure, or null when none came.
	 */
	public IPMIException(IPMIMessage response, String message) {
		super(message);
	}
}
