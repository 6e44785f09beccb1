package com.velvera.ipmi.text;

import java.io.File;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.lic.SWLicenseAdapter;

/**
 * A command that talks to the device: execute logs in, and ipmiCMMOEMCommand holds the session
 * while runCommand runs.
 */
public abstract class SuperBladeCommand extends Command {
	protected IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
	ISessionController sessionController;

	@Override
	public void execute() throws Exception {
		if (!preValidate())
			return;
		createSession();
		try {
			runCommand();
		} finally {
			closeSessionIfExist();
		}
	}

	public void createSession() throws Exception {
		closeSessionIfExist();
		sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config,
				ipmiCMMOEMCommand);
	}

	public void closeSessionIfExist() {
		if (sessionController != null)
			sessionController.closeSession();
		sessionController = null;
	}

	public boolean checkIfSWProductKeyNotActivated() throws Exception {
		return !SWLicenseAdapter.isProductKeyActivated(ipmiCMMOEMCommand.getIPMIInterface());
	}

	/** The folder of the jar, or of the class folder, that holds cls. */
	public static String getJarPath(Class<?> cls) throws Exception {
		return new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
	}
}
