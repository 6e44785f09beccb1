package com.velvera.ipmi;

/**
 * One IPMI request or response. A request carries the network function byte (netFn<<2 | LUN), the
 * command and its data; a response carries the completion code and the data after it.
 */
public class IPMIMessage {
	public byte netFnLun;
	public byte command;
	public byte completionCode;
	/**
	 * Never null by default; a response replaces it with the bytes after the completion code.
	 */
	public byte[] data = new byte[0];

	public void setCommandAndData(byte netFnLun, byte command, byte[] data) {
		this.netFnLun = netFnLun;
		this.command = command;
		// The array is kept, not copied, so later changes to it change the message.
		this.data = data;
	}
}
