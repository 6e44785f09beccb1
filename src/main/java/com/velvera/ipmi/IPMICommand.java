package com.velvera.ipmi;

/**
 * Base of the command classes: each sends its requests through the interface of a live session.
 */
public abstract class IPMICommand {
	protected IPMIInterface ipmiInterface;

	public IPMICommand(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
	}

	public void setIPMIInterface(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
	}

	public IPMIInterface getIPMIInterface() {
		return ipmiInterface;
	}

	protected IPMIException ccode2Exception(IPMIMessage response) {
		// The message holds the code's text and hex value, such as "Invalid command (C1h)".
		return new IPMIException(response, GlobalDefine.getCompletionCodeString(response.completionCode));
	}

	/**
	 * Sends netFn (with LUN 0) and cmd; returns the reply data, or throws when there is no reply or
	 * its completion code is not 0.
	 */
	protected byte[] request(int netFn, int cmd, byte... data) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		// The netFn moves into bits 7:2, which leaves LUN 0 in bits 1:0: netFn 06h becomes 18h.
		message.setCommandAndData((byte) (netFn << 2), (byte) cmd, data);
		// With no interface set, this fails the same way as a device that does not answer.
		IPMIMessage response = ipmiInterface == null ? null : ipmiInterface.send(message);
		if (response == null)
			throw new IPMIException(response, "No response from the device");
		if (response.completionCode != 0)
			throw ccode2Exception(response);
		// Only the data after the completion code is returned. It may be empty, so callers that
		// index it can throw.
		return response.data;
	}
}
