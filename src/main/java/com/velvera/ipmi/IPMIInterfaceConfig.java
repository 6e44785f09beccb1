package com.velvera.ipmi;

/**
 * Where and how to log in. The timeout is in seconds and the retry is the number of resends after
 * the first try; cipher suite 3 is RAKP-HMAC-SHA1, HMAC-SHA1-96 and AES-CBC-128.
 */
public class IPMIInterfaceConfig {
	/**
	 * Stays null until set; getSystemGUIDByIP sets only the address.
	 */
	String ip;
	String userName;
	String password;
	/**
	 * Privilege 4 is Administrator.
	 */
	byte privilege = 4;
	/**
	 * One resend after the first try gives at most two tries.
	 */
	int retry = 1;
	/**
	 * Two seconds.
	 */
	int timeout = 2;
	byte cipherSuiteID = 3;

	public void setIp(String ip) { this.ip = ip; }
	public String getIp() { return ip; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserName() { return userName; }
	public void setPassword(String password) { this.password = password; }
	public String getPassword() { return password; }
	public void setPrivilege(byte privilege) { this.privilege = privilege; }
	public byte getPrivilege() { return privilege; }
	public void setRetry(int retry) { this.retry = retry; }
	public void setTimeout(int timeout) { this.timeout = timeout; }
	public void setCipherSuiteID(byte cipherSuiteID) { this.cipherSuiteID = cipherSuiteID; }
}
