package com.velvera.ipmi;

public class SessionControllerFactory {
	/**
	 * Logs in with config and hands the session to command. Returns null when the login fails.
	 */
	public static ISessionController createSessionController(IPMIInterfaceConfig config, IPMICommand command) {
		// The capabilities probe comes first; a device without RMCP+ support gets no login
		// attempt.
		ISessionController controller = IPMIVersion.getSessionController(config);
		if (controller == null)
			return null;
		IPMIInterface session = controller.startup(config);
		if (session == null)
			return null;
		// command gets the session only after the login succeeded.
		command.setIPMIInterface(session);
		return controller;
	}

	/**
	 * Tries administrator, operator and then user privilege, and leaves the one that worked in
	 * config.
	 */
	public static ISessionController createSessionControllerWithAutomaticllyCheckPrivilegeEx(IPMIInterfaceConfig config,
			IPMICommand command) throws IPMIException {
		// Privilege 4 is administrator, 3 operator and 2 user. Each failed level repeats probe and
		// login, so an unreachable host costs three rounds of timeouts.
		for (byte privilege = 4; privilege >= 2; privilege--) {
			config.setPrivilege(privilege);
			ISessionController controller = createSessionController(config, command);
			if (controller != null)
				return controller;
		}
		throw new IPMIException("Cannot log in to " + config.getIp());
	}
}
