/*
 * Reads NVMe add-on card and drive data from a management controller over IPMI and formats it as
 * text. Each request is built by one of three payload builders and sent through the inherited
 * ipmiInterface. The byte[] wrappers return the response data on a zero completion code and throw
 * IPMIException otherwise. getAll walks up to aocSize cards, groupSize groups per card and
 * slotSize slots per group, building NVMEAOCInfo, AOCGroupInfo and VPD objects in that order. The
 * inner classes read the outer sizes and call back into isEjected, and main opens a session, runs
 * getAll and prints each card.
 */
package com.velvera.ipmi;

import java.util.ArrayList;

public class IPMINVMECommand extends IPMICommand{
	
	/**
	 * These are getAll's loop bounds: 3 cards × 4 groups × 12 slots allows up to 144 per-slot
	 * requests, plus the metadata requests. toString also uses groupSize, and VPD.getRealSlot uses
	 * the literal 12, which equals slotSize.
	 */
	int aocSize = 3;
	int slotSize = 12;
	int groupSize = 4;
	
	public IPMINVMECommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * The eight-byte get payload holds sub-operation 0x00, then card, slot, action and group, then
	 * two fixed trailing bytes. In this class action 0 fetches card or group metadata and action 1
	 * fetches one slot's data. The raw response is returned as is, and the wrappers treat null as
	 * failure.
	 */
	public IPMIMessage getPCIeSSDParameterCommand(byte aoc,byte slot,byte action,byte group) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[8];
		data[0] = 0x6c; // oem smc
		data[1] = 0x00;
		data[2] = aoc	;
		data[3] = slot;
		data[4] = action; 
		data[5] = group;
		data[6] = 0;
		data[7] = 0x72;
		ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x70, data);
		IPMIMessage resMessage = ipmiInterface.send(ipmiMessage);
		return resMessage;
	}

	/**
	 * The layout matches the get builder, with sub-operation 0x01 and no trailing bytes; setLocate
	 * passes its action through unchanged.
	 */
	public IPMIMessage setPCIeSSDParameterCommand(byte aoc,byte slot,byte action,byte group) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[6];
		data[0] = 0x6c; // oem smc
		data[1] = 0x01;
		data[2] = aoc;
		data[3] = slot;
		data[4] = action; 
		data[5] = group;
		ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x70, data);
		IPMIMessage resMessage = ipmiInterface.send(ipmiMessage);
		return resMessage;
	}

	/**
	 * This get request fixes slot at 0 and action at 2; isEjected reads the eject bitmask from
	 * offset 4 of the response.
	 */
	public IPMIMessage getEjectFlagCommand(byte aoc,byte group) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[6];
		data[0] = 0x6c; // oem smc
		data[1] = 0x00;
		data[2] = aoc	;
		data[3] = 0;
		data[4] = 0x02; 
		data[5] = group;
		ipmiMessage.setCommandAndData((byte) 0xC0, (byte) 0x70, data);
		IPMIMessage resMessage = ipmiInterface.send(ipmiMessage);
		return resMessage;
	}
	
	public byte[] getEjectFlagArray(byte aoc,byte group)throws IPMIException{
		IPMIMessage resMessage = getEjectFlagCommand(aoc,group);
		if(resMessage!=null){
			if(resMessage.completionCode == 0){
				return resMessage.data;
			}else
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		}else
			throw new IPMIException("Call getPCIeSSDParameterCommand failed (NVME)");
	}
	
	/**
	 * Uses action 0 with slot 0. The response holds the presence byte at index 1, and per group
	 * the locate and present bitmasks that AOCGroupInfo.fromRaw reads.
	 */
	public byte[] getNVMEAOCMetaData(byte aoc,byte group)throws IPMIException{
		IPMIMessage resMessage = getPCIeSSDParameterCommand(aoc,(byte)0,(byte)0,group);
		if(resMessage!=null){
			if(resMessage.completionCode == 0){
				return resMessage.data;
			}else
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		}else
			throw new IPMIException("Call getPCIeSSDParameterCommand failed (NVME)");
	}

	/**
	 * Uses action 1 for one slot; VPD.fromRaw parses the response and needs at least 104 bytes.
	 */
	public byte[] getNVMERaw(byte aoc,byte slot,byte  group)throws IPMIException{
		IPMIMessage resMessage = getPCIeSSDParameterCommand(aoc,slot,(byte)1,group);
		if(resMessage!=null){
			if(resMessage.completionCode == 0){
				return resMessage.data;
			}else
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		}else
			throw new IPMIException("Call getPCIeSSDParameterCommand failed (NVME)");
	}
	
	public byte[] setLocate(byte aoc,byte slot,byte action,byte group)throws IPMIException{
		IPMIMessage resMessage = setPCIeSSDParameterCommand(aoc,slot,action,group);
		if(resMessage!=null){
			if(resMessage.completionCode == 0){
				return resMessage.data;
			}else
				throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		}else
			throw new IPMIException("Call setPCIeSSDParameterCommand failed (NVME)");
	}	
	
	/**
	 * Tests bit slot of the two-byte value at offset 4 of the eject response. Example: a value of
	 * 5 (binary 101) marks slots 0 and 2 as ejected and slot 1 as not. Each call sends a fresh
	 * request, and failures propagate as IPMIException.
	 */
	public boolean isEjected(int aoc,int slot,int group)throws IPMIException{
		byte[] raw = getEjectFlagArray((byte)aoc,(byte)group);
		int ejectStatus = ByteUtility.twoBytesToIntLSB(raw,4);
		if( (( ejectStatus & (1<<(slot)))) >= 1)
			return true;
		else
			return false;
	}
	
	
	public ArrayList<NVMEAOCInfo> getAll() throws IPMIException{
		ArrayList<NVMEAOCInfo> nvmeAOCInfos = new ArrayList<NVMEAOCInfo>();
		
		byte[] raw;
		
		// The first metadata request works as a probe: if it throws, getAll returns null instead
		// of an empty list, and main checks for null. Failures inside the loops below are not
		// caught and abort the whole scan.
		try{
			raw = getNVMEAOCMetaData((byte)0,(byte)0);
		}catch(Exception ex){
			return null;
		}
		
		for(int i=0;i<aocSize;i++){
			
			raw = getNVMEAOCMetaData((byte)i,(byte)0);//use first group for metadata 
			
			// Cards whose presence byte is not exactly 1 are skipped without fetching group or
			// slot data.
			if(checkIfCardPresentedFromRawData(raw)){
				NVMEAOCInfo nvmeAOCInfo = new NVMEAOCInfo(); 
				nvmeAOCInfo.fromRaw((byte)i,raw);
	
				for(int k=0;k<groupSize;k++){
					// Group 0 metadata is fetched again here even though it was read above for the
					// card.
					raw = getNVMEAOCMetaData( (byte)i,(byte)k );
					
					AOCGroupInfo aocGroupInfo = new AOCGroupInfo(); 
					// fromRaw and the group assignment must come before addVDP, because each VPD
					// copies the group number and both bitmasks at the moment it is added.
					aocGroupInfo.fromRaw(raw);
					aocGroupInfo.group = (byte)k;
					
					nvmeAOCInfo.aocGroups.add(aocGroupInfo);
					
					// Slots are added in order 0 to 11, so a VPD's index in vpds equals its slot
					// number, which getOOBSlot relies on.
					for(int j=0;j<slotSize ;j++){
						raw = getNVMERaw((byte)i, (byte)j,(byte)k);
						aocGroupInfo.addVDP((byte)j,raw);
					}
					
				}
				nvmeAOCInfos.add(nvmeAOCInfo);
			}

		}

		return nvmeAOCInfos;
	}

	/**
	 * Presence here requires raw[1] to equal exactly 1, while NVMEAOCInfo.isCardPresented accepts
	 * any positive value.
	 */
	private boolean checkIfCardPresentedFromRawData(byte[] raw){
		if(raw[1]==1)
			return true;
		else
			return false;
	}

	
	/**
	 * This is a non-static inner class, so toString can reach the outer groupSize and isEjected,
	 * which sends requests through the outer instance's interface.
	 */
	public class NVMEAOCInfo{
		public byte aoc;
		public byte i2c;
		public byte isCardPresented;
		public byte[] firmwareInfo = new byte[11];
	    public ArrayList<AOCGroupInfo> aocGroups = new ArrayList<AOCGroupInfo>();		
		
		public boolean isCardPresented(){
			if(isCardPresented>0)
				return true;
			else
				return false;
		}
		
		public void fromRaw(byte aoc,byte[] raw){
			this.aoc = aoc;
			i2c = raw[0];
			isCardPresented = raw[1];
			// Copies everything from offset 6 into the 11-byte firmwareInfo. The response must
			// therefore be 6 to 17 bytes long, or System.arraycopy throws
			// IndexOutOfBoundsException.
			System.arraycopy(raw, 6, firmwareInfo, 0, raw.length-6);
		}
		
		@Override
    	public String toString(){
			String result = "";		    	

			result += "[AOC Number:" + aoc +"] ";
			// Only the first two firmware bytes are printed, as hex.
			result += "[Firmware Info:" + ByteUtility.byteToHex(firmwareInfo[0]) + " " + ByteUtility.byteToHex(firmwareInfo[1]) + "]";
		    
			
			// Expects exactly groupSize entries in aocGroups, as getAll adds; a shorter list
			// throws IndexOutOfBoundsException.
			for(int k = 0 ;k<groupSize ;k++){
			    boolean emptyData = true;
			    ArrayList<VPD> vpds = aocGroups.get(k).vpds;
				for(int i=0; i<vpds.size();i++)
			    	try {
			    		// Lists only drives that are present and not ejected. Each present drive
			    		// costs one eject-flag request, and a failing request is printed and skips
			    		// only that drive.
			    		if(vpds.get(i).isPresented() && !isEjected(aoc,vpds.get(i).slot,k)){
			    			result += "\n";
			    			result += vpds.get(i).toFormatedHeader();
			    			result += vpds.get(i).toFormatedString();
			    			
			    			emptyData = false;
			    		}			    			
			    	} catch (IPMIException e) {
						e.printStackTrace();
					}
			    // The group footer is written only when at least one drive in the group was
			    // listed.
			    if(!emptyData)
			    	result += "--------------------------End of Group " + k + "-------------------\n" ;
			}
		    return result;
    	}

		
	}
	
	/**
	 * Holds one group's locate and presence bitmasks, with bit n for slot n, and the VPD entries
	 * built from them.
	 */
	public class AOCGroupInfo{
		
		public byte group;	
		public int locateStatus;
		public int ssdPresentStatus;
	    public ArrayList<VPD> vpds = new ArrayList<VPD>();		
	    
	    /**
	     * Reads the two bitmasks at offsets 2 and 4 of the group metadata response.
	     */
	    public void fromRaw(byte[]raw){
			locateStatus = ByteUtility.twoBytesToIntLSB(raw,2);
			ssdPresentStatus = ByteUtility.twoBytesToIntLSB(raw,4);
	    }

	    public void addVDP(byte slot,byte[]raw){
	    	VPD vpd = new VPD(); 
	    	vpd.fromRaw(slot,locateStatus,ssdPresentStatus,raw);
	    	vpd.group = group;
	    	vpds.add(vpd);
	    }
	    
	    
	    /**
	     * Returns true if any present drive's trimmed serial equals serial. When serial has 'S' at
	     * index 0 and 'N' at index 4, a '0' at index 3 becomes 'O' before the comparison, so
	     * "S120N" matches a stored "S12ON". Once a present drive is found, serial must have at
	     * least five characters or charAt throws.
	     */
	    public boolean isMatchSerialNumber(String serial){
			for(int i=0;i<vpds.size();i++)
				if(vpds.get(i).isPresented())
				    {
						
						// match the serial form reported by the OOB firmware
					    if(serial.charAt(0)=='S'&& serial.charAt(4)=='N'){
					    	char[]data = serial.toCharArray();
					    	if(data[3]=='0')  data[3]='O';
					    	serial = new String(data);
					    }

					  String s = new String (vpds.get(i).serialNumber).trim();
					  if( s.equals(serial))
						  return true;
					}
			
			return false;
			
		}
	    
	    
	    /**
	     * Matches serials the same way as isMatchSerialNumber, but returns the first matching VPD,
	     * or null when none matches.
	     */
	    public VPD getMatchVPD(String serial){
			for(int i=0;i<vpds.size();i++)
				if(vpds.get(i).isPresented())
				    {
						
						// match the serial form reported by the OOB firmware
					    if(serial.charAt(0)=='S'&& serial.charAt(4)=='N'){
					    	char[]data = serial.toCharArray();
					    	if(data[3]=='0')  data[3]='O';
					    	serial = new String(data);
					    }

					  String s = new String (vpds.get(i).serialNumber).trim();
					  if( s.equals(serial))
						  return vpds.get(i);
					}
			
			return null;
			
		}	    
	    
	    /**
	     * Matches serials the same way, but returns the list index of the match, which equals the
	     * slot number when getAll built the list; returns -1 when none matches.
	     */
	    public int getOOBSlot(String serial){
			for(int i=0;i<vpds.size();i++)
				if(vpds.get(i).isPresented())
				    {
						
						// match the serial form reported by the OOB firmware
					    if(serial.charAt(0)=='S'&& serial.charAt(4)=='N'){
					    	char[]data = serial.toCharArray();
					    	if(data[3]=='0')  data[3]='O';
					    	serial = new String(data);
					    }

					  String s = new String (vpds.get(i).serialNumber).trim();
					  if( s.equals(serial))
						  return i;
					}
			
			return -1;
			
		}	    
	    
	}
	
	
	/**
	 * Holds parsed per-slot data; slot selects the bit it tests in the bitmasks copied from its
	 * AOCGroupInfo.
	 */
	public class VPD{
		byte group;
		byte slot;
	    int locateStatus;
	    int ssdPresentStatus;
		byte totalDataLength;
		byte data2;
		byte[] classCode = new byte[3];
		byte[] id = new byte[2];
		byte[] serialNumber = new byte[20];
		byte[] modelNumber = new byte[40];
		byte pciePort0MaxLinkSpeed;
		byte pciePort0MaxLinkWidth;
		byte pciePort1MaxLinkSpeed;
		byte pciePort1MaxLinkWidth;
		byte iniPower;
		byte maxPower;
		byte ssdTemp;
		byte[] capListPointer = new byte[2];
		

		/**
		 * Example: with ssdPresentStatus 0x0804, slot 11 gives 0x0800, so the drive is present;
		 * slot 0 gives 0, so it is not.
		 */
		public boolean isPresented(){
			if(( (  ssdPresentStatus & (1<<(slot)))) >= 1)
				return true;
			else
				return false;
		}
		
		public boolean isLocated(){
			if(( (  locateStatus & (1<<(slot))) ) >= 1)
				return true;
			else
				return false;
		}
		
		
		/**
		 * Maps only the values 1 to 3; any other byte, including 4, prints N/A.
		 */
		public String indexLinkSpeed(byte index){
			if(index==1)     return "2.5 GT/s"; //2.5G or gen1
			else if(index==2)return "5.0 GT/s"; //5G   or gen2
			else if(index==3)return "8.0 GT/s"; //8G   or gen3
			else             return "N/A";
		}

		
		/**
		 * Keeps only the highest set bit among bits 0 to 6 before mapping, so 0x06 becomes 4 and
		 * prints 8.0 GT/s.
		 */
		public String indexLinkSpeed_old(byte index){
			byte value=0;
			for(int i=7; i>=0; i--){
				if( (index & (byte)(1<<i)) > 0 ){
					value = (byte)(1<<i);
					break;
				}
			}
			if(value==1)     return "2.5 GT/s"; //2.5G or gen1
			else if(value==2)return "5.0 GT/s"; //5G   or gen2
			else if(value==4)return "8.0 GT/s"; //8G   or gen3
			else             return "Unknown";
		}
		
		/**
		 * Recognizes only the exact values 1, 2, 4 and 8.
		 */
		public String indexLinkWidth(byte index){
			if(index==1)     return "x1"; 
			else if(index==2)return "x2"; 
			else if(index==4)return "x4"; 
			else if(index==8)return "x8";
			else             return "Unknown";
		}
		
		/**
		 * Layout by offset: 0 length, 1-3 class code, 4-5 id, 6-25 serial, 26-65 model, 66-69 port
		 * speeds and widths, 70 initial power, 73 max power, 76-77 capability pointer. Two
		 * reserved bytes follow each power byte. The temperature is read at fixed offset 103, so
		 * raw must hold at least 104 bytes.
		 */
		public void fromRaw(byte aSlot,int locateStatus,int ssdPresentStatus,byte[] raw){
			
			int index = 0;
			slot = aSlot;
			this.locateStatus = locateStatus;
			this.ssdPresentStatus = ssdPresentStatus;
			totalDataLength= raw[index];  index++;
			System.arraycopy(raw, index, classCode, 0, classCode.length);   index+=classCode.length;
			System.arraycopy(raw, index, id, 0, id.length);                 index+=id.length;
			System.arraycopy(raw, index, serialNumber, 0, serialNumber.length);index+= serialNumber.length;
			System.arraycopy(raw, index, modelNumber, 0, modelNumber.length);index+=modelNumber.length;
			pciePort0MaxLinkSpeed= raw[index]; index++;
			pciePort0MaxLinkWidth= raw[index]; index++;
			pciePort1MaxLinkSpeed= raw[index]; index++;
			pciePort1MaxLinkWidth= raw[index]; index++;
			iniPower = raw[index];  index+=3; //skip reserved
			maxPower = raw[index];  index+=3;
			System.arraycopy(raw, index, capListPointer, 0, capListPointer.length);  index+=capListPointer.length;
			ssdTemp = raw[103];
			
			// Reverse id
			byte temp = id[0];
			// The two id bytes are swapped after copying, so toFormatedString prints them in
			// reverse wire order.
			id[0] = id[1];
			id[1] = temp;
		}

		public byte getSlot() { return slot;}
		/**
		 * Example: group 2, slot 5 gives 2*12+5 = 29; the byte operands are promoted, so the
		 * arithmetic is done in int.
		 */
		public int getRealSlot() { return group*12+slot;}
		
		// item/value table output of the VPD
		public String toFormatedHeader(){			
			// Produces two rows, the column titles and the dashes, in the same widths
			// toFormatedString uses.
			final String formatTemplate = " %-30s | %25s \n";
			StringBuffer header = new StringBuffer();
			header.append(String.format(formatTemplate,"Item","Value"));
			header.append(String.format(formatTemplate,"----","-----"));
			return header.toString();
		}
		
		public String toFormatedString(){
			String f = " %-30s | %25s \n";
			StringBuffer fStr = new StringBuffer();
		    fStr.append(String.format(f,"Slot"                   , getRealSlot()));            
		    fStr.append(String.format(f,"Located"                , (isLocated()) ? "Yes" : "No"));
		    // ssdTemp is a signed byte, so raw values above 127 print as negative.
		    fStr.append(String.format(f,"OOB Temp."             , ssdTemp + " C"));		    
		    fStr.append(String.format(f,"Class Code"            , ByteUtility.bytesToHex(classCode).trim()));
		    fStr.append(String.format(f,"ID"                    , ByteUtility.bytesToHex(id).trim()));
		    // Serial and model bytes are decoded with the platform default charset, and trim
		    // removes leading and trailing spaces and control characters.
		    fStr.append(String.format(f,"Serial Number"         , new String(serialNumber).trim()  ));
		    fStr.append(String.format(f,"Model Number"          , new String(modelNumber).trim() ));
		    fStr.append(String.format(f,"Port0 Max Link Speed"  , indexLinkSpeed(pciePort0MaxLinkSpeed) ));
		    fStr.append(String.format(f,"Port0 Max Link Width"  , indexLinkWidth(pciePort0MaxLinkWidth) ));
		    fStr.append(String.format(f,"Port1 Max Link Speed"  , indexLinkSpeed(pciePort1MaxLinkSpeed) ));
		    fStr.append(String.format(f,"Port1 Max Link Width"  , indexLinkWidth(pciePort1MaxLinkWidth) ));
		    fStr.append(String.format(f,"Init Power Requirement", iniPower + " Watts" ));
		    fStr.append(String.format(f,"Max  Power Requirement", maxPower + " Watts" ));

		    return fStr.toString();
		}
	}
	
	
	public static void main(String[] args) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(args.length > 0 ? args[0] : "172.31.32.46");
		config.setUserName("ADMIN");
		config.setPassword("ADMIN");
		config.setPrivilege((byte) 4);
		// The command is created without an interface and handed to the session controller
		// factory; when no controller comes back, main exits without output.
		IPMINVMECommand ipmiINVMECommand = new IPMINVMECommand(null);
		ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiINVMECommand);

		if (sessionController == null) {
			return;
		}

		try {
			
			ArrayList<NVMEAOCInfo> nvmeAOCInfos = ipmiINVMECommand.getAll();
			for(int i=0;nvmeAOCInfos != null && i<nvmeAOCInfos.size();i++)
				System.out.println(nvmeAOCInfos.get(i).toString());
		
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Runs after the scan whether or not getAll threw an Exception, because the catch block
		// only prints it.
		sessionController.closeSession();
	}
	
}
