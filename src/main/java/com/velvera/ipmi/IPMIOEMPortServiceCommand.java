/*
 * Reads and sets a controller port for a numbered service through OEM IPMI requests, using
 * sub-operation 0x00 for get and 0x01 for set. getPort and setPort throw the exception from
 * ccode2Exception on a nonzero completion code and an IPMIException on a null response. The
 * stunnel checks query service 0x0F and return false on a nonzero code instead of throwing.
 */
package com.velvera.ipmi;

public class IPMIOEMPortServiceCommand extends IPMICommand {
	public IPMIOEMPortServiceCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	private void OEM_PORT_SERVICE_CMD_________() {
	}

	public IPMIMessage getPortServiceCommand(byte service) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[3];
		data[0] = 0x67; // oem smc
		data[1] = 0x00;
		data[2] = service;

		ipmiMessage.setCommandAndData((byte) 0xC0,
				(byte) 0x70, data);
		IPMIMessage resMessage = ipmiInterface.send(ipmiMessage);
		return resMessage;
	}

	public IPMIMessage setPortServiceCommand(byte service, int port) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[5];
		data[0] = 0x67; // oem smc
		data[1] = 0x01;
		data[2] = service;
		// The port fills bytes 3 and 4 of the payload.
		ByteUtility.intTo2Bytes(data, 3, port);

		ipmiMessage.setCommandAndData((byte) 0xC0,
				(byte) 0x70, data);
		IPMIMessage resMessage = ipmiInterface.send(ipmiMessage);
		return resMessage;
	}

	private void OEM_PORT_SERVICE_API_________() {
	}

	public int getPort(byte service) throws Exception {
		IPMIMessage resMessage = getPortServiceCommand(service);
		if (resMessage != null) {
			if (resMessage.completionCode == 0){
				
				// twoBytesToIntLSB decodes the port from the start of the response data.
				return ByteUtility.twoBytesToIntLSB(resMessage.data);
			}
			else
				throw ccode2Exception(resMessage);
		} else
			throw new IPMIException(resMessage,	"Call getPortService failed");
	}

	public boolean setPort(byte service, int port) throws IPMIException {
		IPMIMessage resMessage = setPortServiceCommand( service,port);
		if (resMessage != null) {
			if (resMessage.completionCode == 0)
				return true;
			else
		    	throw ccode2Exception(resMessage);
		} else
			throw new IPMIException(resMessage,"Call setPortService failed");
	}

	public boolean checkStunnelSupport() throws IPMIException {
		IPMIMessage resMessage = getPortServiceCommand((byte) 0x0F);
		if (resMessage != null) {
			if (resMessage.completionCode == 0) {
			  // Takes the second hex digit of the first response byte. For a response of 03 00
			  // that digit is 3, so support is reported; only a 0 digit reports no support.
			  String port = ByteUtility.bytesToHex(resMessage.data).trim().substring(1,2);
			  if("0".equals(port)) return false;
			  else return true;
			}else {
				return false;
			}
		} else
			throw new IPMIException(resMessage,"Call getPortService to check stunnel failed");
	}
	
	
	public boolean isDynamicStunnelPort() throws IPMIException {
		IPMIMessage resMessage = getPortServiceCommand((byte) 0x0F);
		if (resMessage != null) {
			if (resMessage.completionCode == 0) {
			  String port = ByteUtility.bytesToHex(resMessage.data).trim();
			  // Returns true only when the response is exactly the two bytes 03 00.
			  if("03 00".equals(port)) return true;
			  else return false;
			}else {
				return false;
			}
		} else
			throw new IPMIException(resMessage,"Call getPortService to check stunnel failed");
	}	
}
