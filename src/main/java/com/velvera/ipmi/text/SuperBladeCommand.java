package com.velvera.ipmi.text;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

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
		// A failed preValidate returns before any login, and statusCode stays as it was.
		if (!preValidate())
			return;
		try {
			createSession();
			runCommand();
		} catch (Exception ex) {
			statusCode = 149; // a command that throws, e.g. on a refused login, has failed
			throw ex;
		} finally {
			// Runs after success and after failure alike.
			closeSessionIfExist();
		}
	}

	public void createSession() throws Exception {
		// A second call closes the earlier session first.
		closeSessionIfExist();
		sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config,
				ipmiCMMOEMCommand);
	}

	public void closeSessionIfExist() {
		if (sessionController != null)
			sessionController.closeSession();
		// Cleared so a second close does nothing.
		sessionController = null;
	}

	public boolean checkIfSWProductKeyNotActivated() throws Exception {
		return !SWLicenseAdapter.isProductKeyActivated(ipmiCMMOEMCommand.getIPMIInterface());
	}

	/**
	 * The argument list that starts a viewer jar in jarDir with java: ip, id, pw, the words of
	 * params and then rest, each one argument, so that a space in a path or a password stays in it.
	 */
	static String[] viewerCommand(String java, String jarDir, String jar, String ip, String id, String pw, String params,
			String... rest) {
		// jarDir and jar are joined with no separator, so jarDir must end with one.
		List<String> args = new ArrayList<>(List.of(java, "-Djava.library.path=" + jarDir, "-jar", jarDir + jar, ip, id, pw));
		// params is split on whitespace, so only ip, id, pw and rest can hold a space. E.g. "5900
		// 623" becomes two arguments.
		for (StringTokenizer words = new StringTokenizer(params); words.hasMoreTokens();)
			args.add(words.nextToken());
		args.addAll(List.of(rest));
		return args.toArray(new String[0]);
	}

	/** The folder of the jar, or of the class folder, that holds cls. */
	public static String getJarPath(Class<?> cls) throws Exception {
		// For a class folder, this is the folder that contains it.
		return new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
	}
}
