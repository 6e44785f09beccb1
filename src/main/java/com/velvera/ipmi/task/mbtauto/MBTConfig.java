/*
 * Loads the automatic update settings: a list of IPMI accounts to try and the product key server
 * fields.
 */
package com.velvera.ipmi.task.mbtauto;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The automatic update settings, a properties file: account.<n> = <user> <password> for each IPMI
 * account to try, and productKeyServer, productKeyUsername, productKeyPassword.
 */
public class MBTConfig {
	public static class IPMIAccount {
		public String username;
		public String password;
	}

	public List<IPMIAccount> ipmiAccounts = new ArrayList<>();
	public String productKeyServer;
	public String productKeyUsername;
	public String productKeyPassword;

	public void load(String file) throws IOException {
		Properties p = new Properties();
		try (Reader in = new FileReader(file)) {
			p.load(in);
		}
		// Accounts are read as account.1, account.2 and onward; the loop stops at the first
		// missing number, so with account.1 and account.3 only account.1 is kept.
		for (int n = 1; p.getProperty("account." + n) != null; n++) {
			String[] account = p.getProperty("account." + n).trim().split("\\s+", 2);
			IPMIAccount a = new IPMIAccount();
			a.username = account[0];
			// Splitting into at most two words keeps spaces inside a password, e.g. "ADMIN my
			// pass" gives user ADMIN and password "my pass"; a bare "ADMIN" gives password "".
			a.password = account.length > 1 ? account[1] : "";
			ipmiAccounts.add(a);
		}
		// productKeyServer stays null when absent, while the two credentials default to "".
		productKeyServer = p.getProperty("productKeyServer");
		productKeyUsername = p.getProperty("productKeyUsername", "");
		productKeyPassword = p.getProperty("productKeyPassword", "");
	}
}
