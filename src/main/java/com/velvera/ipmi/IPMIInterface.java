package com.velvera.ipmi;

/**
 * A live connection to one controller.
 */
public interface IPMIInterface {
	/**
	 * Returns the response, or null when none comes.
	 */
	IPMIMessage send(IPMIMessage request);
}
