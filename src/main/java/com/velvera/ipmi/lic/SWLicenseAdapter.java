package com.velvera.ipmi.lic;

import com.velvera.ipmi.IPMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

/**
 * The software licence as the device keeps it, asked with OEM command 30h/70h, group 68h:
 * function 0 tells whether the licence is kept in the FRU, 1 the state of its product key (0 none,
 * 1 valid, 2 expired), 2 whether the node product key is activated.
 */
public class SWLicenseAdapter {
	static final int FRU_SUPPORT = 0, KEY_STATE = 1, ACTIVATED = 2;
	static final int KEY_VALID = 1, KEY_EXPIRED = 2;

	public static boolean isSWFRUSupported(IPMIInterfaceConfig config) throws Exception {
		return query(config, FRU_SUPPORT) == 1;
	}

	/** True for a valid product key; an expired one throws SWKeyExpiredException. */
	public static boolean check_SFT_SUM_LIC_ProductKey(IPMIInterfaceConfig config) throws Exception {
		// State 0 and any unknown value give false.
		int state = query(config, KEY_STATE);
		if (state == KEY_EXPIRED)
			throw new SWKeyExpiredException("Product key expired on " + config.getIp());
		return state == KEY_VALID;
	}

	public static boolean isProductKeyActivated(IPMIInterface session) throws IPMIException {
		return new LicenseQuery(session).query(ACTIVATED) == 1;
	}

	/**
	 * Each query logs in with the best privilege that works, and the session is closed even when
	 * the request fails.
	 */
	static int query(IPMIInterfaceConfig config, int function) throws Exception {
		// No session yet; the factory attaches one after login.
		LicenseQuery command = new LicenseQuery(null);
		ISessionController session = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config,
				command);
		try {
			return command.query(function);
		} finally {
			session.closeSession();
		}
	}

	static class LicenseQuery extends IPMICommand {
		LicenseQuery(IPMIInterface session) {
			super(session);
		}

		int query(int function) throws IPMIException {
			// Only the first reply byte is read. It is signed, so values above 7Fh come out
			// negative.
			return request(0x30, 0x70, (byte) 0x68, (byte) function)[0];
		}
	}
}
