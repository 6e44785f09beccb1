/*
 * Logs into a BMC by trying each configured IPMI account in turn. It then checks that out-of-band
 * BIOS update is supported and reads the BMC's MAC, GUID, board ID and firmware version. It looks
 * the board ID up in the ECO list, fetches a product key from a socket server, and starts a task
 * flow built from the ECO script and a set of placeholder variables. login must run first, because
 * it sets ipmiLanCommand, sessionController and the credentials in ipmiInterfaceConfig, which
 * every later call reuses.
 */
package com.velvera.ipmi.task.mbtauto;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.task.BTaskFactory;
import com.velvera.ipmi.task.BTaskFlow;
import com.velvera.ipmi.task.BTaskManager;
import com.velvera.ipmi.task.BTaskVariable;
import com.velvera.ipmi.task.flow.TaskTarget;
import com.velvera.ipmi.text.MOut;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;
import java.util.StringTokenizer;

public class InitialTask {

	boolean isDebug = false;
	TaskTarget target;
	MBTConfig mbtConfig;
	ECOInfoList ecoInfoList;

	String bmcMACAddress;
	byte[] bmcGUID;
	String bmcBoardID;
	String bmcVer;
	String bmcProductKey;
	String bmcIP;
	ISessionController sessionController = null;
	IPMIInterfaceConfig ipmiInterfaceConfig = new IPMIInterfaceConfig();
	IPMILanCommand ipmiLanCommand;

	MOut out;

	public InitialTask(String ip, TaskTarget target, ECOInfoList ecoInfoList,
			MBTConfig mbtConfig) {
		this.bmcIP = ip;
		this.target = target;
		this.ecoInfoList = ecoInfoList;
		this.mbtConfig = mbtConfig;
	}

	/**
	 * Tries accounts in list order and stops at the first session that opens, so
	 * ipmiInterfaceConfig keeps that account's credentials for the task flow. An IPMIException
	 * moves on to the next account, and any other exception propagates. Returns false for an empty
	 * account list or when every account fails.
	 */
	public boolean login() throws Exception {
		for (int i = 0; i < mbtConfig.ipmiAccounts.size(); i++) {
			ipmiInterfaceConfig.setIp(bmcIP);
			ipmiInterfaceConfig
					.setUserName(mbtConfig.ipmiAccounts.get(i).username);
			ipmiInterfaceConfig
					.setPassword(mbtConfig.ipmiAccounts.get(i).password);
			// No retries, so a rejected account fails after one attempt and the loop moves on.
			ipmiInterfaceConfig.setRetry(0);
			ipmiInterfaceConfig.setTimeout(10);
			ipmiLanCommand = new IPMILanCommand(null);
			try {
				sessionController = SessionControllerFactory
						.createSessionControllerWithAutomaticllyCheckPrivilegeEx(
								ipmiInterfaceConfig, ipmiLanCommand);
				return true;
			} catch (IPMIException ex) {
				continue;
			}
		}
		return false;
	}

	public void logout() throws Exception {
		// Needs a successful login first, since sessionController is null until one succeeds.
		sessionController.closeSession();
	}

	public void doInitialTask() throws Exception {
		boolean isConnect = login();
		if (isConnect == false) {
			throw new Exception("IP = " + bmcIP + " login failed");
		}

		IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(
				ipmiLanCommand.getIPMIInterface());
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(
				ipmiLanCommand.getIPMIInterface());
		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(
				ipmiLanCommand.getIPMIInterface());

		// check if it support bios update
		boolean isSupport = checkIfSupportBIOSUpdate();
		if (isSupport == false) {
			logout();
			throw new Exception("OOB is not supported");
		}

		// fetch bmc info
		bmcMACAddress = ipmiLanCommand.getMAC2Ex();
		bmcGUID = ipmiMessagingCommand.getSystemGUID();
		// The board ID is the hex text of the first two bytes joined together, so the reply needs
		// at least two bytes; bytes 0x12 and 0x34 give "12" then "34".
		byte[] boardModel = ipmiOEMCommand.getBoardModelByte();
		bmcBoardID = "" + ByteUtility.byteToHex(boardModel[0])
				+ ByteUtility.byteToHex(boardModel[1]);

		// check if bmcBoardID is in the eco list
		ECOInfo ecoInfo = ecoInfoList.getECOInfo(bmcBoardID);
		if (ecoInfo == null) {
			logout();
			throw new Exception("IP = " + bmcIP + " (" + bmcMACAddress + ") ("
					+ bmcBoardID + ") is not in ECO list");
		}

		DeviceInfo deviceInfo = ipmiGlobalCommand.getDevice();
		// The first revision is concatenated as is and the second as hex, so revisions 1 and 0x23
		// give "1.23".
		bmcVer = "" + deviceInfo.firmwareRevision1 + "."
				+ ByteUtility.byteToHex(deviceInfo.firmwareRevision2);

		// send mac address to server to get product key
		Result result = getProductKey(mbtConfig.productKeyServer,
				mbtConfig.productKeyUsername, mbtConfig.productKeyPassword, "1",
				bmcMACAddress, "NA", 1, "MBT Auto");
		// Code 0 is the only success value, and the session is closed here, before the task flow
		// opens its own connection with the same credentials.
		if (result.code == 0) {
			bmcProductKey = result.result;
			logout();
		} else {
			throw new Exception("Get Product Key error");
		}

		target.ip = bmcIP;
		target.mac = bmcMACAddress;

		// The first matching GUID family wins, in this order. If no family matches, the empty
		// string is what $BMC_FLASH_CMD receives.
		String flashCommand = "";
		if (IPMIMessagingCommand.isAMIX9GUID(bmcGUID)) {
			flashCommand = "flashr";
		} else if (IPMIMessagingCommand.isATENGUID(bmcGUID)) {
			flashCommand = "flashh";
		} else if (IPMIMessagingCommand.isATENAspeedGUID(bmcGUID)
				|| IPMIMessagingCommand.isMicroBladeCMMGUID(bmcGUID)
				|| IPMIMessagingCommand.isMicroBladeNodeGUID(bmcGUID)
				|| IPMIMessagingCommand.isATENSuperBladeGUID(bmcGUID)
				|| IPMIMessagingCommand.isSAS3_946E90GUID(bmcGUID)
				|| IPMIMessagingCommand.isAST2400GUID(bmcGUID)
				|| IPMIMessagingCommand.isAST2500GUID(bmcGUID)
				|| IPMIMessagingCommand.isP8DTUGUID(bmcGUID)){
			flashCommand = "flasha";
		}
		
		BTaskVariable bTaskVariable = new BTaskVariable();
		bTaskVariable.put("$IP_ADDRESS", bmcIP);
		bTaskVariable.put("$MAC_ADDRESS", bmcMACAddress);
		bTaskVariable.put("$BOARD_ID", bmcBoardID);
		bTaskVariable.put("$PRODUCT_KEY", bmcProductKey);
		bTaskVariable.put("$BIOS_FILE_NAME", ecoInfo.biosFile);
		bTaskVariable.put("$BMC_FILE_NAME", ecoInfo.bmcFile);
		bTaskVariable.put("$BMC_VER_1", bmcVer);
		bTaskVariable.put("$BMC_FLASH_CMD", flashCommand);
		bTaskVariable.put("$BMC_ECO_NUMBER", ecoInfo.ecoNumber);
		bTaskVariable.put("$BMC_ECO_NOTE", ecoInfo.note);

		BatchCommand batchCommand = new BatchCommand();
		try {
			batchCommand.load(ecoInfo.script);
		} catch (Exception e) {
			throw new Exception("IP = " + bmcIP + " (boardID = " + bmcBoardID
					+ ") load command " + ecoInfo.script + " error");
		}

		BTaskFlow taskflow = BTaskFactory.createMBTTaskFlow(bmcIP,
				ipmiInterfaceConfig.getUserName(),
				ipmiInterfaceConfig.getPassword(), batchCommand.toStringArray());
		// The variables are stored under the flow's task ID before execute, so they are in place
		// when the flow starts.
		BTaskManager.getInstance().putBTaskVariable(taskflow.taskID,
				bTaskVariable);
		BTaskManager.getInstance().execute(taskflow);
		target.setTaskID(taskflow.taskID);

	}

	public boolean checkIfSupportBIOSUpdate() {
		IPMIX9BIOSOEMCommand ipmiX9BIOSOEMCommand = new IPMIX9BIOSOEMCommand(
				ipmiLanCommand.getIPMIInterface());
		try {
			// Any IPMIException counts as "not supported". This needs login first for
			// ipmiLanCommand's interface.
			return ipmiX9BIOSOEMCommand.checkIfSupportBIOSUpdate();
		} catch (IPMIException ex) {
			return false;
		}
	}

	public Result getProductKey(String ip, String username, String password,
			String productID, String macAddr, String invoice, int requestType,
			String note) throws Exception {
		Socket s = new Socket(ip, 8801);
		Reader from_server = new InputStreamReader(s.getInputStream());
		PrintWriter to_server = new PrintWriter(s.getOutputStream());

		char[] buffer = new char[1024];

		// Fields are joined with "~", e.g. "100~1~user~pass~MAC~1~NA~MBT Auto".
		String command = "100~" + productID + "~" + username + "~" + password
				+ "~" + macAddr + "~" + requestType + "~" + invoice + "~" + note;

		to_server.print(command + "\n");
		to_server.flush();
		from_server.read(buffer);
		Result r = new Result();
		r.fromRaw(new String(buffer));
		return r;
	}

	/**
	 * Holds a parsed reply of the form "code~result", for example "0~KEY\n" gives code 0 and
	 * result "KEY". A missing field throws NoSuchElementException, and a non-numeric code throws
	 * NumberFormatException.
	 */
	class Result {

		public void fromRaw(String data) throws Exception {
			StringTokenizer st = new StringTokenizer(data, "~");
			code = Integer.parseInt(st.nextToken());
			result = st.nextToken().trim();
		}

		public int code;
		public String result;
	}
}
