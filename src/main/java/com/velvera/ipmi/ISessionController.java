package com.velvera.ipmi;

/**
 * startup opens a session and returns the interface that sends in it; closeSession ends it.
 */
public interface ISessionController {
	/**
	 * Logs in with the address, account, privilege, cipher suite, timeout and retry of config.
	 * Returns null when the login fails.
	 */
	IPMIInterface startup(IPMIInterfaceConfig config);

	void closeSession();
}
