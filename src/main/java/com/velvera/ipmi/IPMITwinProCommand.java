/*
 * Wraps a set of controller registers reached through IPMI master write-read requests, and gathers
 * them into a snapshot object that formats them for text output. Each read or write goes through
 * one of four send methods, which fix the bus and slave address, pass the bytes to
 * masterWriteReadCommand and turn a missing reply or a nonzero completion code into an
 * IPMIException. Shared registers go to address 80h or 86h depending on the deviceType field, and
 * per-node registers go to 82h and 84h. isSupportTwinProCommand sets deviceType from a probe byte,
 * so it has to run before any method that branches on it; getTwinProMCU calls it first and then
 * fills a TwinProMCU with every register. The inner TwinProMCU class reads the outer deviceType
 * when it formats, so a snapshot reflects whatever the command object last probed.
 */
package com.velvera.ipmi;

/**
 * Command object whose register methods are thin wrappers that each choose an address, a register
 * byte and a read count; write paths send a read count of 0.
 */
public class IPMITwinProCommand extends IPMICommand {
    /**
     * Values stored in deviceType; they decide whether shared registers are sent to slave address
     * 80h or 86h and whether the paged node reads and IPv6 reads are used.
     */
    public final static int TWINPRO    = 0;
    public final static int MICROCLOUD = 1;
    
    /**
     * Helper built on the same interface as this object; it carries every request, so it must be
     * kept pointing at the current interface.
     */
    IPMIMessagingCommand ipmiMessageCommand;

    /**
     * Fixed bus and slave addresses passed to every masterWriteReadCommand call: 80h and 86h hold
     * the shared registers for the two device types, 82h the per-node blocks and 84h the per-node
     * 16-byte reads.
     */
    byte busID = 7;
    byte slaveAddr80h = (byte)0x80;
    byte slaveAddr82h = (byte)0x82;
    byte slaveAddr84h = (byte)0x84;
    byte slaveAddr86h = (byte)0x86;
    /**
     * Defaults to TWINPRO and is only changed by isSupportTwinProCommand, so without a probe every
     * shared-register call goes to 80h.
     */
    int deviceType    = TWINPRO;
    
    public IPMITwinProCommand(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
        // The messaging helper is created from the same interface passed to the superclass, so
        // both start out sharing one connection.
        ipmiMessageCommand = new IPMIMessagingCommand(ipmiInterface);
    }

    @Override
    public void setIPMIInterface(IPMIInterface ipmiInterface) {
        // Updates both this object and the messaging helper; setting only the inherited field
        // would leave requests going through the old interface.
        this.ipmiInterface = ipmiInterface;
        this.ipmiMessageCommand.setIPMIInterface(ipmiInterface);
    }
    
    /**
     * Sends the request to slave 80h and returns the reply data array as received; a null reply
     * and a nonzero completion code both end in an IPMIException, the latter carrying the text
     * GlobalDefine gives for that code.
     */
    public byte[] sendTwinPro80hCommand(byte readCount, byte[] dataToWrite) throws Exception {
        IPMIMessage resMessage = ipmiMessageCommand.masterWriteReadCommand(busID, slaveAddr80h, readCount, dataToWrite);
        if (resMessage !=null)  {
            if (resMessage.completionCode == 0) {
                return resMessage.data;
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
            }
        } else {
            throw new IPMIException("Call MasterWriteReadCommand failed (TwinPro)");
        }
    }
    
    /**
     * Same request and error handling as the 80h sender, aimed at slave 82h, which holds the
     * per-node register blocks.
     */
    public byte[] sendTwinPro82hCommand(byte readCount, byte[] dataToWrite) throws Exception {
        IPMIMessage resMessage = ipmiMessageCommand.masterWriteReadCommand(busID, slaveAddr82h, readCount, dataToWrite);
        if (resMessage !=null)  {
            if (resMessage.completionCode == 0) {
                return resMessage.data;
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
            }
        } else {
            throw new IPMIException("Call MasterWriteReadCommand failed (TwinPro)");
        }
    }
    
    /**
     * Same request and error handling as the 80h sender, aimed at slave 84h, used here only by
     * getNodeIPv6IP.
     */
    public byte[] sendTwinPro84hCommand(byte readCount, byte[] dataToWrite) throws Exception {
        IPMIMessage resMessage = ipmiMessageCommand.masterWriteReadCommand(busID, slaveAddr84h, readCount, dataToWrite);
        if (resMessage !=null)  {
            if (resMessage.completionCode == 0) {
                return resMessage.data;
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
            }
        } else {
            throw new IPMIException("Call MasterWriteReadCommand failed (TwinPro)");
        }
    }

    /**
     * Same request and error handling as the 80h sender, aimed at slave 86h, which the MICROCLOUD
     * type uses for its shared registers.
     */
    public byte[] sendTwinPro86hCommand(byte readCount, byte[] dataToWrite) throws Exception {
        IPMIMessage resMessage = ipmiMessageCommand.masterWriteReadCommand(busID, slaveAddr86h, readCount, dataToWrite);
        if (resMessage !=null)  {
            if (resMessage.completionCode == 0) {
                return resMessage.data;
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
            }
        } else {
            throw new IPMIException("Call MasterWriteReadCommand failed (TwinPro)");
        }
    }
        
    /**
     * Reads one byte from register FDh and sets deviceType from it: A5h selects TWINPRO, ACh
     * selects MICROCLOUD, and both return true. Any other byte returns false and leaves deviceType
     * as it was.
     */
    public boolean isSupportTwinProCommand() throws Exception {
        byte readCount       = 1;
        byte[] dataToWrite = {(byte)0xFD};
        byte[] result = null;
        try {
            // Any exception from the 80h attempt, such as a bad completion code, switches to the
            // same read at 86h; an exception from that second try is not caught and reaches the
            // caller.
            result = sendTwinPro80hCommand(readCount, dataToWrite);   
        }
        catch (Exception e) {
            //TwinPro fail command use 0x86 compatible
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        
        if (result[0] == (byte)0xA5) {
            deviceType = TWINPRO;
            return true;
        } else if (result[0] == (byte)0xAC) {
            deviceType = MICROCLOUD;
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Like every shared-register reader below, picks 80h for TWINPRO and 86h for MICROCLOUD, so
     * the answer depends on a prior probe. Here it reads one byte at register 00h.
     */
    public byte getNodeID() throws Exception {
        byte readCount = 1;
        byte[] dataToWrite = {(byte)0x00};
        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return result[0];
    }
    
    /**
     * Reads two bytes at register 01h and joins them low byte first into a bitmask; the display
     * methods test bit n to decide whether slot n is occupied.
     */
    public int getNodePresent() throws Exception {
        byte readCount = 2;
        byte[] dataToWrite = {(byte)0x01};
        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return ByteUtility.twoBytesToIntLSB(result);
    }

    /**
     * Reads four bytes at register 11h, joined low byte first, used as a per-slot bitmask in the
     * same layout as the presence mask.
     */
    public int getNodePSOn() throws Exception {
        byte readCount = 4;
        byte[] dataToWrite = {(byte)0x11};

        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return ByteUtility.fourBytesToIntByLSBFirst(result);
    }

    /**
     * Single byte at register 21h, kept as a per-slot bitmask by displayP12vString.
     */
    public byte getNode12V() throws Exception {
        byte readCount = 1;
        byte[] dataToWrite = {(byte)0x21};
        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return result[0];        
    }
    
    /**
     * Fixed-width text fields: 20 bytes at 29h here, then 24 bytes each at 41h, 61h, 81h, A1h, C1h
     * and E1h in the following getters. The start registers match the set methods further down,
     * and the raw bytes come back untrimmed.
     */
    public byte[] getUserDefineSystemName() throws Exception {
        byte readCount = 20;
        byte[] dataToWrite = {(byte)0x29};
        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return result;        
    }

    public byte[] getSystemPN() throws Exception {
        byte readCount = 24;
        byte[] dataToWrite = {(byte)0x41};
        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return result;        
    }
    
    public byte[] getSystemSN() throws Exception {
        byte readCount = 24;
        byte[] dataToWrite = {(byte)0x61};
        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return result;        
    }

    public byte[] getChassisPN() throws Exception {
        byte readCount = 24;
        byte[] dataToWrite = {(byte)0x81};
        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return result;        
    }
    
    public byte[] getChassisSN() throws Exception {
        byte readCount = 24;
        byte[] dataToWrite = {(byte)0xA1};
        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return result;        
    }
    
    public byte[] getBackplanPN() throws Exception {
        byte readCount=24;
        byte[] dataToWrite = {(byte)0xC1};
        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return result;        
    }
    
    public byte[] getBackplanSN() throws Exception {
        byte readCount = 24;
        byte[] dataToWrite = {(byte)0xE1};
        byte[] result = null;
        if (deviceType == TWINPRO) {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD) {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }
        return result;        
    }
    
    /**
     * Reads 16 bytes from slave 84h using a page byte and an offset. For nodeIndex 6 the page is
     * 6/4 = 1 and the offset is (6%4)*40h = 80h, so the request is {01h, 80h}.
     */
    public byte[] getNodeIPv6IP(byte nodeIndex) throws Exception  {
        byte readCount = 16;
        byte page = (byte)(nodeIndex/4);
        byte[] dataToWrite = { page, (byte)(0x00 + (nodeIndex%4)* 0x40)};
        byte[] result = null;
        result = sendTwinPro84hCommand(readCount, dataToWrite);
        return result;
    }
   
    /**
     * Writes value into a field of length bytes starting at startAddress and then sends a second
     * write, one per device type. The string is encoded with the platform default charset, and
     * anything beyond length bytes is dropped.
     */
    public void setGeneralValue(String value, int length, byte startAddress) throws Exception   {
        byte[] valueBytes = value.getBytes();
        int copyLength;
        // Keeps the copy within the buffer: a 30-byte string with length 24 copies 24 bytes, and a
        // 3-byte string copies 3.
        if (valueBytes.length >= length)
            copyLength = length;
        else 
            copyLength = valueBytes.length;
        byte readCount = 0;
        // One register byte followed by length data bytes; any byte not copied stays 0, so "ABC"
        // with length 20 is sent as startAddress, A, B, C and 17 zero bytes.
        byte[] dataToWrite = new byte[length+1];
        dataToWrite[0] = startAddress;
        System.arraycopy(valueBytes, 0, dataToWrite , 1, copyLength);
        
        // The follow-up write differs by type. TWINPRO sends the byte just below startAddress
        // twice, so 29h yields {28h, 28h}, while MICROCLOUD always sends {3Fh, 00h}.
        if (deviceType == TWINPRO)  {
            sendTwinPro80hCommand(readCount, dataToWrite);
            // The follow-up goes out only after the data write returns; if the data write throws,
            // the follow-up is never sent.
            byte[] dataToWrite2 = {(byte)(startAddress - 1), (byte)(startAddress - 1)};//Notice BMC
            sendTwinPro80hCommand(readCount, dataToWrite2);            
        } else if (deviceType == MICROCLOUD)    {
            sendTwinPro86hCommand(readCount, dataToWrite);
            byte[] dataToWrite2 = {(byte)0x3F, (byte)0x00};//Notice BMC
            sendTwinPro86hCommand(readCount, dataToWrite2);
        }        
    }
    
    /**
     * Each setter here pairs a field length with the start register its getter reads: 20 bytes at
     * 29h for the system name and 24 bytes for the part and serial numbers.
     */
    public void setUserDefineSystemName(String value) throws Exception   {
        setGeneralValue(value, 20, (byte)0x29);
    }
    
    public void setSystemPN(String value) throws Exception   {
        setGeneralValue(value, 24, (byte)0x41);
    }

    public void setSystemSN(String value) throws Exception   {
        setGeneralValue(value, 24, (byte)0x61);
    }

    public void setChassisPN(String value) throws Exception   {
        setGeneralValue(value, 24, (byte)0x81);
    }

    public void setChassisSN(String value) throws Exception   {
        setGeneralValue(value, 24, (byte)0xA1);
    }

    public void setBackplanePN(String value) throws Exception   {
        setGeneralValue(value, 24, (byte)0xC1);
    }
    
    public void setBackplaneSN(String value) throws Exception   {
        setGeneralValue(value, 24, (byte)0xE1);
    }
    
    /**
     * Writes each byte to its own register starting at BBh, so a five-byte array goes to BBh
     * through BFh one request at a time. No follow-up write is sent, and an empty array sends
     * nothing.
     */
    public void setChassisLocation(byte[] chassisLocation) throws Exception {
        byte readCount = 0;
        byte[] dataToWrite = new byte[2];
        for (int i=0; i<chassisLocation.length; i++) {
            // The two-byte buffer is overwritten on each pass, which works because each send
            // finishes before the next pass changes the buffer.
            dataToWrite[0] = (byte)((byte)0xBB + (byte)i);
            dataToWrite[1] = chassisLocation[i];
            if (deviceType == TWINPRO)  {
                sendTwinPro80hCommand(readCount, dataToWrite);
            } else if (deviceType == MICROCLOUD)    {
                sendTwinPro86hCommand(readCount, dataToWrite);
            }   
        }        
    }
    
    /**
     * Reads five bytes from BBh, the same span setChassisLocation writes with a five-element
     * array.
     */
    public byte[] getChassisLocation() throws Exception {
        byte readCount = 5;
        byte[] dataToWrite = {(byte)0xBB};
        byte[] result = null;
        if (deviceType == TWINPRO)  {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD)    {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }        
        return result;
    }
    
    /**
     * One byte at FBh; TwinProMCU treats 01h and 10h as the two recognised values and shows
     * anything else as hex.
     */
    public byte getBPLocation() throws Exception {
        byte readCount = 1;
        byte[] dataToWrite = {(byte)0xFB};
        byte[] result = null;
        if (deviceType == TWINPRO)  {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD)    {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }        
        return result[0];
    }
    /**
     * Writes the location to FBh. The TWINPRO follow-up sends {FAh, FAh}, the register just below
     * FBh, which is the same rule setGeneralValue uses.
     */
    public void setBPLocation(byte bpLocation) throws Exception {
        byte readCount = 0;
        byte[] dataToWrite = new byte[2];
        dataToWrite[0] = (byte)0xFB;
        dataToWrite[1] = bpLocation;
        if (deviceType == TWINPRO)  {
            sendTwinPro80hCommand(readCount, dataToWrite);
            byte[] dataToWrite2 = {(byte)0xFA, (byte)0xFA};//Notice BMC
            sendTwinPro80hCommand(readCount, dataToWrite2);
        } else if (deviceType == MICROCLOUD)    {
            sendTwinPro86hCommand(readCount, dataToWrite);
            byte[] dataToWrite2 = {(byte)0x3F, (byte)0x00};//Notice BMC
            sendTwinPro86hCommand(readCount, dataToWrite2);
        }
    }

    /**
     * One byte at FCh. getTwinProMCU passes it to the TwinProMCU constructor, which sizes every
     * per-node array from it.
     */
    public byte getConfigID() throws Exception {
        byte readCount = 1;
        byte[] dataToWrite = {(byte)0xFC};
        byte[] result = null;
        if (deviceType == TWINPRO)  {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD)    {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }        
        return result[0];
    }

    /**
     * Only the low eight bits of configID are sent, so 258 is written as 02h. On TWINPRO no
     * follow-up write is sent, unlike setNodeSize, which writes the same FCh register.
     */
    public void setConfigID(int configID) throws Exception   {
        byte readCount = 0;
        byte[] dataToWrite = new byte[2];
        dataToWrite[0] = (byte)0xFC;
        dataToWrite[1] = (byte)configID;
        if (deviceType == TWINPRO)  {
            sendTwinPro80hCommand(readCount, dataToWrite);
            //no need to Notice BMC
        } else if (deviceType == MICROCLOUD)    {
            sendTwinPro86hCommand(readCount, dataToWrite);
            byte[] dataToWrite2 = {(byte)0x3F, (byte)0x00};//Notice BMC
            sendTwinPro86hCommand(readCount, dataToWrite2);
        }        
    }
    
    /**
     * BPN ID is one byte at 7Ah, and the revision that follows is two bytes starting at 7Bh.
     */
    public byte getBPNID() throws Exception {
        byte readCount = 1;
        byte[] dataToWrite = {(byte)0x7A};
        byte[] result = null;
        if (deviceType == TWINPRO)  {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD)    {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }        
        return result[0];
    }
    
    public byte[] getBPNRevision() throws Exception {
        byte readCount = 2;
        byte[] dataToWrite = {(byte)0x7B};
        byte[] result = null;
        if (deviceType == TWINPRO)  {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD)    {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }        
        return result;
    }
    
    /**
     * Each node owns a 40h-byte block on slave 82h. Relative to the block it holds: P/N at 00h (24
     * bytes), S/N at 18h (24), IP at 30h (4), power at 34h (2), current at 36h (2), CPU1 at 38h,
     * CPU2 at 39h and system temperature at 3Ah (one byte each).
     */
    public byte[] getNodePN(byte nodeIndex) throws Exception  {
        byte readCount = 24;
        // The cast keeps only the low eight bits, so this single-byte form can address indices 0
        // to 3; index 2 gives 80h.
        byte[] dataToWrite = {(byte)(0x00 + nodeIndex* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result;
    }
    
    /**
     * The paged form sends a page byte before the offset, which lets indices above 3 reach their
     * blocks. For index 5 the request is {01h, 40h}.
     */
    public byte[] getNodePNbyPage(byte nodeIndex) throws Exception  {
        byte readCount = 24;
        byte page = (byte)(nodeIndex/4);
        byte[] dataToWrite = { page, (byte)(0x00 + (nodeIndex%4)* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result;
    }
    
    /**
     * Writes a 24-byte P/N into the node's block as the offset byte plus 24 data bytes, padded
     * with zeros when the string is shorter. No follow-up write is sent.
     */
    public void setNodePN(byte nodeIndex, String value) throws Exception   {
        byte[] valueBytes = value.getBytes();
        int copyLength;
        if (valueBytes.length >= 24)
            copyLength = 24;
        else 
            copyLength = valueBytes.length;
        byte readCount = 0;
        byte[] dataToWrite = new byte[25];
        dataToWrite[0] = (byte)(0x00 + nodeIndex*0x40);
        System.arraycopy(valueBytes, 0, dataToWrite , 1, copyLength);
        sendTwinPro82hCommand(readCount, dataToWrite);
    }
    
    /**
     * Same write with no index, so it always targets offset 00h, the block of node 0.
     */
    public void setNodePN(String value) throws Exception   {
        byte[] valueBytes = value.getBytes();
        int copyLength;
        if (valueBytes.length >= 24)
            copyLength = 24;
        else 
            copyLength = valueBytes.length;
        byte readCount = 0;
        byte[] dataToWrite = new byte[25];
        dataToWrite[0] = (byte)0x00;
        System.arraycopy(valueBytes, 0, dataToWrite , 1, copyLength);
        sendTwinPro82hCommand(readCount, dataToWrite);
    }
    
    /**
     * S/N sits 18h into the node block, so index 1 reads from 58h.
     */
    public byte[] getNodeSN(byte nodeIndex) throws Exception  {
        byte readCount = 24;
        byte[] dataToWrite = {(byte)(0x18 + nodeIndex* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result;
    }
    /**
     * Paged S/N read; index 6 sends {01h, 98h}, that is 18h plus 2*40h.
     */
    public byte[] getNodeSNbyPage(byte nodeIndex) throws Exception {
        byte readCount = 24;
        byte page = (byte)(nodeIndex/4);
        byte[] dataToWrite = { page, (byte)(0x18 + (nodeIndex%4)* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result;
    }
    
    /**
     * Writes the S/N at offset 18h plus 40h per node, using the same 24-byte truncation and zero
     * padding as setNodePN.
     */
    public void setNodeSN(byte nodeIndex, String value) throws Exception   {
        byte[] valueBytes = value.getBytes();
        int copyLength;
        if (valueBytes.length >= 24)
            copyLength = 24;
        else 
            copyLength = valueBytes.length;
        byte readCount = 0;
        byte[] dataToWrite = new byte[25];
        dataToWrite[0]=(byte)(0x18 + nodeIndex*0x40);
        System.arraycopy(valueBytes, 0, dataToWrite , 1, copyLength);
        sendTwinPro82hCommand(readCount, dataToWrite);
    }
    
    /**
     * Index-free form that always writes at 18h, the S/N of node 0.
     */
    public void setNodeSN(String value) throws Exception   {
        byte[] valueBytes = value.getBytes();
        int copyLength;
        if (valueBytes.length >= 24)
            copyLength = 24;
        else 
            copyLength = valueBytes.length;    
        byte readCount = 0;
        byte[] dataToWrite = new byte[25];
        dataToWrite[0]=(byte)0x18;
        System.arraycopy(valueBytes, 0, dataToWrite , 1, copyLength);
        sendTwinPro82hCommand(readCount, dataToWrite);
    }
    
    /**
     * Four bytes starting 30h into the node block; displayIP prints them as dotted decimal.
     */
    public byte[] getNodeIP(byte nodeIndex) throws Exception  {
        byte readCount = 4;
        byte[] dataToWrite = { (byte)(0x30 + nodeIndex* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result;
    }
    /**
     * Paged IP read; index 4 sends {01h, 30h}.
     */
    public byte[] getNodeIPbyPage(byte nodeIndex) throws Exception {
        byte readCount = 4;
        byte page = (byte)(nodeIndex/4);
        byte[] dataToWrite = { page, (byte)(0x30 + (nodeIndex%4)* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result;
    }
    
    /**
     * Two bytes at 34h in the node block; displayWatts decodes them.
     */
    public byte[] getNodePower(byte nodeIndex) throws Exception  {
        byte readCount = 2;
        byte[] dataToWrite = {(byte)(0x34 + nodeIndex* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result;
    }
    /**
     * Paged power read; index 5 sends {01h, 74h}.
     */
    public byte[] getNodePowerbyPage(byte nodeIndex) throws Exception {
        byte readCount = 2;
        byte page = (byte)(nodeIndex/4);
        byte[] dataToWrite = { page, (byte)(0x34 + (nodeIndex%4)* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result;
    }
    
    /**
     * Two bytes at 36h in the node block; displayCurrent divides the decoded value by ten.
     */
    public byte[] getNodeCurrent(byte nodeIndex) throws Exception  {
        byte readCount = 2;
        byte[] dataToWrite = {(byte)(0x36 + nodeIndex* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result;
    }
    /**
     * Paged current read; index 7 sends {01h, F6h}, where F6h is 36h plus 3*40h.
     */
    public byte[] getNodeCurrentbyPage(byte nodeIndex) throws Exception {
        byte readCount = 2;
        byte page = (byte)(nodeIndex/4);
        byte[] dataToWrite = { page, (byte)(0x36 + (nodeIndex%4)* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result;
    }
    
    /**
     * Single temperature byte at 38h in the node block, returned as a signed byte.
     */
    public byte getNodeCPU1Temp(byte nodeIndex) throws Exception  {
        byte readCount = 1;
        byte[] dataToWrite = {(byte)(0x38 + nodeIndex* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result[0];
    }
    
    /**
     * Paged CPU1 read; index 4 sends {01h, 38h}.
     */
    public byte getNodeCPU1TempbyPage(byte nodeIndex) throws Exception  {
        byte readCount = 1;
        byte page = (byte)(nodeIndex/4);
        byte[] dataToWrite = { page, (byte)(0x38 + (nodeIndex%4)* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result[0];
    }
    
    /**
     * CPU2 temperature is the byte right after CPU1, at 39h in the node block.
     */
    public byte getNodeCPU2Temp(byte nodeIndex) throws Exception {
        byte readCount = 1;
        byte[] dataToWrite = {(byte)(0x39 + nodeIndex* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result[0];        
    }
    
    /**
     * Paged CPU2 read, using the same page and offset rule with base 39h.
     */
    public byte getNodeCPU2TempbyPage(byte nodeIndex) throws Exception  {
        byte readCount = 1;
        byte page = (byte)(nodeIndex/4);
        byte[] dataToWrite = { page, (byte)(0x39 + (nodeIndex%4)* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result[0];        
    }

    /**
     * System temperature is at 3Ah, the last per-node value read here.
     */
    public byte getNodeSystemTemp(byte nodeIndex) throws Exception  {
        byte readCount = 1;
        byte[] dataToWrite = { (byte)(0x3A + nodeIndex* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result[0];        
    }
    
    /**
     * Paged system temperature read; index 8 sends {02h, 3Ah}.
     */
    public byte getNodeSystemTempbyPage(byte nodeIndex) throws Exception {
        byte readCount = 1;
        byte page = (byte)(nodeIndex/4);
        byte[] dataToWrite = { page, (byte)(0x3A + (nodeIndex%4)* 0x40)};
        byte[] result  = sendTwinPro82hCommand(readCount, dataToWrite);
        return result[0];  
    }
    
    /**
     * Reads 20 bytes at E1h, the same start register getBackplanSN reads 24 bytes from.
     */
    public byte[] getChassisName() throws Exception  {
        byte readCount = 20;
        byte[] dataToWrite = {(byte)0xE1};
        byte[] result = null;
        if (deviceType == TWINPRO)  {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD)    {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }        
        return result;
    }
    
    /**
     * Writes up to 20 bytes at E1h, zero padded. The TWINPRO follow-up is {E0h, E0h}, the register
     * just below, and MICROCLOUD sends {3Fh, 00h}.
     */
    public void setChassisName(String name) throws Exception   {
        byte[] nameBytes = name.getBytes();
        int copyLength;
        if (nameBytes.length >= 20)
            copyLength = 20;
        else 
            copyLength = nameBytes.length;
        byte readCount = 0;
        byte[] dataToWrite = new byte[21];
        dataToWrite[0] = (byte)0xE1;
        System.arraycopy(nameBytes, 0, dataToWrite , 1, copyLength);
        if (deviceType == TWINPRO)  {
            sendTwinPro80hCommand(readCount, dataToWrite);
            byte[] dataToWrite2 = {(byte)(0xE0), (byte)(0xE0)};//Notice BMC
            sendTwinPro80hCommand(readCount, dataToWrite2);            
        } else if (deviceType == MICROCLOUD)    {
            sendTwinPro86hCommand(readCount, dataToWrite);
            byte[] dataToWrite2 = {(byte)0x3F, (byte)0x00};//Notice BMC
            sendTwinPro86hCommand(readCount, dataToWrite2);   
        }     
    }
    
    /**
     * Two bytes at FEh; displayMCUVersion prints the first as decimal and the second as hex.
     */
    public byte[] getMCUVersion() throws Exception  {
        byte readCount = 2;
        byte[] dataToWrite = {(byte)0xFE};
        byte[] result = null;
        if (deviceType == TWINPRO)  {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD)    {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }        
        return result;
    }
    
    /**
     * Reads the same FCh register as getConfigID but returns the whole one-byte array.
     */
    public byte[] getNodeSize() throws Exception   {
        byte readCount = 1;
        byte[] dataToWrite = {(byte)0xFC};
        byte[] result = null;
        if (deviceType == TWINPRO)  {
            result = sendTwinPro80hCommand(readCount, dataToWrite);
        } else if (deviceType == MICROCLOUD)    {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }        
        return result;
    }
    
    /**
     * Writes FCh like setConfigID, but on TWINPRO it also sends {FBh, FBh}.
     */
    public void setNodeSize(int size) throws Exception   {
        byte readCount = 0;
        byte[] dataToWrite = new byte[2];
        dataToWrite[0] = (byte)0xFC;
        dataToWrite[1] = (byte)size;
        if (deviceType == TWINPRO)  {
            sendTwinPro80hCommand(readCount, dataToWrite);      
            byte[] dataToWrite2 = {(byte)(0xFB), (byte)(0xFB)};//Notice BMC
            sendTwinPro80hCommand(readCount, dataToWrite2);
        } else if (deviceType == MICROCLOUD)    {
            sendTwinPro86hCommand(readCount, dataToWrite);
            byte[] dataToWrite2 = {(byte)0x3F, (byte)0x00};//Notice BMC
            sendTwinPro86hCommand(readCount, dataToWrite2);
        }           
    }
    
    /**
     * Reads 20 bytes at 29h, the register getUserDefineSystemName also reads.
     */
    public byte[] getBackPlaneModelNumber() throws Exception  {
        byte readCount = 20;
        byte[] dataToWrite = {(byte)0x29}; 
        byte[] result = null;
        if (deviceType == TWINPRO)  {
            result = sendTwinPro80hCommand(readCount, dataToWrite);      
        } else if (deviceType == MICROCLOUD)    {
            result = sendTwinPro86hCommand(readCount, dataToWrite);
        }    
        return result;       
    }
    
    /**
     * Writes 20 bytes at 29h, with a TWINPRO follow-up of {28h, 28h}, matching what
     * setUserDefineSystemName does through setGeneralValue.
     */
    public void setBackPlaneModelNumber(String value) throws Exception   {
        byte[] valueBytes = value.getBytes();
        int copyLength;
        if (valueBytes.length >= 20)
            copyLength = 20;
        else 
            copyLength = valueBytes.length;
        byte readCount = 0;
        byte[] dataToWrite = new byte[21];
        dataToWrite[0] = (byte)0x29;
        System.arraycopy(valueBytes, 0, dataToWrite , 1, copyLength);
        if (deviceType == TWINPRO)  {
            sendTwinPro80hCommand(readCount, dataToWrite);
            byte[] dataToWrite2 = {(byte)(0x28), (byte)(0x28)};//Notice BMC
            sendTwinPro80hCommand(readCount, dataToWrite2);
        } else if (deviceType == MICROCLOUD)    {
            sendTwinPro86hCommand(readCount, dataToWrite);
            byte[] dataToWrite2 = {(byte)0x3F, (byte)0x00};//Notice BMC
            sendTwinPro86hCommand(readCount, dataToWrite2);
        }   
    }
 
    /**
     * Probes the device, then reads every shared and per-node register into a new snapshot. Any
     * failure during the probe, including an unsupported reply, shows up only as "Cannot get MCU
     * Info". Errors after the probe reach the caller unwrapped.
     */
    public TwinProMCU getTwinProMCU() throws Exception {
        try {
            // The probe has to come first because it sets deviceType, which every later read in
            // this method branches on.
            if (isSupportTwinProCommand() == false)
                throw new Exception("Not supported device");
        } catch (Exception e) {
            throw new Exception("Cannot get MCU Info");
        }
        // The config ID is read before the rest because the constructor sizes the per-node arrays
        // from it.
        byte configID = getConfigID();
        TwinProMCU twinProMCU = new TwinProMCU(configID);
        twinProMCU.nodeID = getNodeID();
        twinProMCU.present = getNodePresent();
        // For configs 2 and 5 a node ID above 1 is moved down by one, so 3 becomes 2, matching the
        // skipped slot used in the loop below.
        if ((twinProMCU.nodeID>1) && (twinProMCU.configID == 2 || twinProMCU.configID == 5))
            twinProMCU.nodeID--;
        twinProMCU.pson = getNodePSOn();
        // Config 12 skips the 12V read, leaving p12v at 0; displayP12vString shows N/A for that
        // config anyway.
        if (twinProMCU.configID != 12)
            twinProMCU.p12v = getNode12V();
        twinProMCU.chassisLocation = getChassisLocation();
        twinProMCU.bpLocation = getBPLocation();
        twinProMCU.userDefineSystemName = getUserDefineSystemName();
        twinProMCU.systemPN = getSystemPN();
        twinProMCU.systemSN = getSystemSN();
        twinProMCU.chassisPN = getChassisPN();
        twinProMCU.chassisSN = getChassisSN();
        twinProMCU.backplanePN = getBackplanPN();
        twinProMCU.backplaneSN = getBackplanSN();
        twinProMCU.bpnID = getBPNID();
        twinProMCU.bpnRevision = getBPNRevision();
        // Results go into array slot i, while the hardware slot number is offset. For config 2, i
        // = 1 reads slot 2, so the arrays stay compact while the hardware uses slots 0 and 2.
        for (int i=0; i<twinProMCU.nodeSize; i++)   {
            int offset = i;
            // configs 2 and 5 skip the second slot
            if (i>0 && (twinProMCU.configID == 2 || twinProMCU.configID == 5))
                offset++;
            // TWINPRO uses the single-byte offsets, which reach hardware slots 0 to 3 (config 4
            // needs 0 to 3). MICROCLOUD uses the paged reads, which reach the twelve slots of
            // config 12.
            if (deviceType == TWINPRO)  {
                twinProMCU.nodePN[i]  = this.getNodePN((byte)offset);
                twinProMCU.nodeSN[i]  = this.getNodeSN((byte)offset);
                twinProMCU.ip[i]      = this.getNodeIP((byte)offset);
                twinProMCU.power[i]   = this.getNodePower((byte)offset);
                twinProMCU.current[i] = this.getNodeCurrent((byte)offset);
                twinProMCU.cpu1Temp[i]  = this.getNodeCPU1Temp((byte)offset);
                twinProMCU.cpu2Temp[i]  = this.getNodeCPU2Temp((byte)offset);
                twinProMCU.systemTemp[i]= this.getNodeSystemTemp((byte)offset);
            } else if (deviceType == MICROCLOUD)    {
                twinProMCU.nodePN[i]  = this.getNodePNbyPage((byte)offset);
                twinProMCU.nodeSN[i]  = this.getNodeSNbyPage((byte)offset);
                twinProMCU.ip[i]      = this.getNodeIPbyPage((byte)offset);
                twinProMCU.power[i]   = this.getNodePowerbyPage((byte)offset);
                twinProMCU.current[i] = this.getNodeCurrentbyPage((byte)offset);
                twinProMCU.cpu1Temp[i]  = this.getNodeCPU1TempbyPage((byte)offset);
                twinProMCU.cpu2Temp[i]  = this.getNodeCPU2TempbyPage((byte)offset);
                twinProMCU.systemTemp[i]= this.getNodeSystemTempbyPage((byte)offset);
                // IPv6 is read only on the MICROCLOUD path, so on TWINPRO every ipv6 entry stays
                // null.
                twinProMCU.ipv6[i]    = this.getNodeIPv6IP((byte)offset);
            }
        }
        // These three reads come after the loop and need the same deviceType choice as the earlier
        // shared reads.
        twinProMCU.backPlaneModelNumber = getBackPlaneModelNumber();
        twinProMCU.chassisName = getChassisName();
        twinProMCU.mcuVersion = getMCUVersion();
        
        return twinProMCU;
    }
    
    /**
     * Non-static inner class, so each snapshot reads the outer object's deviceType when it
     * formats. Display methods take a compact node index and remap it to a hardware bit for
     * configs 2 and 5.
     */
    public class TwinProMCU {
        
        public final static int TWIN_PRO_2_NODE  = 0;
        public final static int ULTRA_TWIN_2_NODE= 1;
        /**
         * Changed only by checkTwoNodeType; it starts as TWIN_PRO_2_NODE and may be set to -1.
         */
        public int twoNodeType = TWIN_PRO_2_NODE;
        
        public int configID; 
        /**
         * Node count derived from configID in the constructor; it bounds every per-node array and
         * every formatting loop.
         */
        public int nodeSize;

        public byte nodeID;
        /**
         * Bitmask with bit n for hardware slot n, tested together with pson in every per-node
         * display method.
         */
        public int  present;
        public int  pson;
        public byte p12v;
        public byte[] userDefineSystemName;
        public byte[] systemPN;
        public byte[] systemSN;
        public byte[] chassisPN;
        public byte[] chassisSN;
        public byte[] backplanePN;
        public byte[] backplaneSN;
        public byte[] mcuVersion;
        public byte[] chassisLocation;
        public byte   bpLocation;
        public byte   bpnID;
        public byte[] bpnRevision;
        
        /**
         * Per-node arrays indexed by compact position 0 to nodeSize-1, not by hardware slot.
         */
        public byte[][] nodePN;
        public byte[][] nodeSN;
        public byte[][] ip;
        public byte[][] power;
        public byte[][] current;
        public byte[] cpu1Temp;
        public byte[] cpu2Temp;
        public byte[] systemTemp;
        public byte[] chassisName;
        public byte[] backPlaneModelNumber;
        public byte[][] ipv6;//for MicroCloud

        /**
         * Turns a node number into a label. Config 12 returns the number as is. bpLocation 01h
         * adds nodeSize, so with 2 nodes, 1 becomes "3"; 10h returns the number unchanged. Any
         * other location gives a letter, so 1 becomes "A".
         */
        public String presentNodeID(int nodeID) {
            int nodeSize = getNodeSize((byte)configID);
            if (configID==12)
                return String.valueOf(nodeID);
            if (bpLocation == 0x01)  {//right
                if (nodeSize==1)
                    return String.valueOf(nodeID + 1);
                else if (nodeSize==2)
                    return String.valueOf(nodeID + 2);
                else if (nodeSize==4)
                    return String.valueOf(nodeID + 4);
                // A right-side location with a node count other than 1, 2 or 4, such as 12, falls
                // through and returns the number unchanged.
                return String.valueOf(nodeID);
            } else if (bpLocation == 0x10)  {//left
                return String.valueOf(nodeID);
            } else
                return String.format("%c", 0x40 + nodeID);
        }

        /**
         * Same config-to-count table as the constructor, switched on the configID field.
         */
        private int getNodeSize(byte config) {
            int nodeSize;
            switch (configID) {
                case 5:
                    nodeSize = 2; break;
                case 4:
                    nodeSize = 4; break;
                case 3:
                    nodeSize = 2; break;
                case 2:
                    nodeSize = 2; break;
                case 1:
                    nodeSize = 1; break;
                case 12://MicroCloud 12 Node
                    nodeSize = 12; break;
                default:
                    nodeSize = 0; //Undefined
            }
            return nodeSize;
        }
        
        /**
         * Maps configID to nodeSize: 1 gives 1; 2, 3 and 5 give 2; 4 gives 4; 12 gives 12; any
         * other value gives 0, which leaves every per-node array empty and turns the formatting
         * loops into no-ops.
         */
        public TwinProMCU(int configID)    {
            this.configID = configID;
            switch (configID) {
                case 5:
                    nodeSize = 2; break;
                case 4:
                    nodeSize = 4; break;
                case 3:
                    nodeSize = 2; break;
                case 2:
                    nodeSize = 2; break;
                case 1:
                    nodeSize = 1; break;
                case 12://MicroCloud 12 Node
                    nodeSize = 12; break;
                default:
                    nodeSize = 0; //Undefined
            }
            // The outer arrays are sized here, but inner byte arrays stay null until getTwinProMCU
            // fills them.
            nodePN = new byte[nodeSize][];
            nodeSN = new byte[nodeSize][];
            ip = new byte[nodeSize][];
            power = new byte[nodeSize][];
            current = new byte[nodeSize][];
            cpu1Temp = new byte[nodeSize];
            cpu2Temp = new byte[nodeSize];
            systemTemp = new byte[nodeSize];
            ipv6  = new byte[nodeSize][];//for MicroCloud
        }
        
        /**
         * Remaps the index for configs 2 and 5, so index 1 tests bit 2. With present = 101b, both
         * index 0 and index 1 report Present.
         */
        public String displayIsPresent(byte nodeIndex) {
            if (nodeIndex>0 && (configID == 2 || configID == 5))
                nodeIndex++;
            if ((present & (1<<nodeIndex)) == 0)
                return "";
            else
                return "Present";
        }
        
        /**
         * An empty slot gives an empty string, and a present slot is Active when its pson bit is
         * set. The index is remapped in place, which is fine because no array is indexed here.
         */
        public String displayPsonString(byte nodeIndex)   {
            if (nodeIndex>0 && (configID == 2 || configID == 5))
                nodeIndex++;
            if ((present & (1<<nodeIndex)) == 0)
                return "";
            else if ((pson & (1<<nodeIndex)) > 0)
                return "Active";
            else
                return "Inactive";
        }

        /**
         * Config 12 is checked after the remap and before the presence test, so it always shows
         * N/A even for present slots.
         */
        public String displayP12vString(byte nodeIndex)   {
            if (nodeIndex>0 && (configID == 2 || configID == 5))
                nodeIndex++;
            if (configID==12)//microCloud N/A   
                return "N/A";
            if ((present & (1<<nodeIndex)) == 0)
                return "";            
            if ((p12v & (1<<nodeIndex)) > 0)
                return "Active";
            else
                return "Inactive";
        }
        
        /**
         * aNodeIndex, remapped for configs 2 and 5, picks the presence bit, while the unmapped
         * nodeIndex indexes the compact ip array.
         */
        public String displayIP(byte nodeIndex)   {
            int aNodeIndex = nodeIndex;
            if (aNodeIndex>0 && (configID == 2 || configID == 5))
                aNodeIndex++;
            if ((present & (1<<aNodeIndex)) == 0)
                return "";
            
            // Each byte is masked with FFh so values above 127 print unsigned; bytes {C0h, A8h,
            // 01h, 0Ah} print as 192.168.1.10.
            String ipString = (ip[nodeIndex][0] & 0xFF) + "." +
                              (ip[nodeIndex][1] & 0xFF) + "." + 
                              (ip[nodeIndex][2] & 0xFF) + "." + 
                              (ip[nodeIndex][3] & 0xFF);
            return ipString;
        }
        
        /**
         * The checks run in order: not present gives an empty string, powered off gives N/A, a raw
         * FFFFh gives N/A, and a negative decoded value gives N/A. Only after all of them is the
         * value printed with a W suffix.
         */
        public String displayWatts(byte nodeIndex)    {
            int aNodeIndex = nodeIndex;
            if (aNodeIndex>0 && (configID == 2 || configID == 5))
                aNodeIndex++;
            if ((present & (1<<aNodeIndex)) == 0)
                return "";
            if ((pson & (1<<aNodeIndex)) == 0)
                return "N/A";   
            // Both bytes are compared as FFh explicitly because the byte type is signed.
            if (power[nodeIndex][0] == (byte)0xFF && power[nodeIndex][1] == (byte)0xFF)
                return "N/A";
            if (ByteUtility.twoBytesToInt(power[nodeIndex]) < 0)//check msb
                return "N/A";
            return ""+ByteUtility.twoBytesToInt(power[nodeIndex])+"W";
        }
        
        public String displayCurrent(byte nodeIndex)    {
            int aNodeIndex = nodeIndex;
            if (aNodeIndex>0 && (configID == 2 || configID == 5))
                aNodeIndex++;
            if ((present & (1<<aNodeIndex)) == 0)
                return "";
            if ((pson & (1<<aNodeIndex)) == 0)
                return "N/A";   
            if (current[nodeIndex][0] == (byte)0xFF && current[nodeIndex][1] == (byte)0xFF)
                return "N/A";
            // A negative decoded value gives N/A, the same test displayWatts makes, applied after
            // the division by ten.
            if (ByteUtility.twoBytesToInt(current[nodeIndex])/10.0f < 0)//check msb
                return "N/A";
            // The reading is in tenths, so a decoded value of 125 prints as 12.5A.
            String fString = String.format("%3.1f", ByteUtility.twoBytesToInt(current[nodeIndex])/10.0f);
            return fString+"A";
         }
        
        /**
         * Same presence and power gating as displayWatts. Because byte is signed, raw values 80h
         * to FFh are negative and end at the non-positive check along with zero.
         */
        public String displayCPU1Temp(byte nodeIndex)    {
            int aNodeIndex = nodeIndex;
            if (aNodeIndex>0 && (configID == 2 || configID == 5))
                aNodeIndex++;
            if ((present & (1<< aNodeIndex)) == 0)
                return "";
            if ((pson & (1<< aNodeIndex)) == 0)
                return "N/A";   
            if (cpu1Temp[nodeIndex]== (byte)0xFF)
                return "N/A";
            if (cpu1Temp[nodeIndex] <= 0)
                return "N/A";
            
            Math.round(cpu1Temp[nodeIndex] * 1.8 + 32);
            // Returns the stored byte in decimal with a C suffix, so 45 prints as 45C.
            return cpu1Temp[nodeIndex] +"C";
        }
        
        /**
         * Same gating and output as displayCPU1Temp, reading from cpu2Temp.
         */
        public String displayCPU2Temp(byte nodeIndex)    {
            int aNodeIndex = nodeIndex;
            if (aNodeIndex>0 && (configID == 2 || configID == 5))
                aNodeIndex++;
            if ((present & (1<< aNodeIndex)) == 0)
                return "";
            if ((pson & (1<< aNodeIndex)) == 0)
                return "N/A";   
            if (cpu2Temp[nodeIndex]== (byte)0xFF)
                return "N/A";
            if (cpu2Temp[nodeIndex] <= 0)
                return "N/A";
            
            Math.round(cpu2Temp[nodeIndex] * 1.8 + 32);
            return cpu2Temp[nodeIndex]+"C";
        }
        
        /**
         * Same gating and output as displayCPU1Temp, reading from systemTemp.
         */
        public String displaySystemTemp(byte nodeIndex)    {
            int aNodeIndex = nodeIndex;
            if (aNodeIndex>0 && (configID == 2 || configID == 5))
                aNodeIndex++;
            if ((present & (1<< aNodeIndex)) == 0)
                return "";
            if ((pson & (1<< aNodeIndex)) == 0)
                return "N/A";   
            if (systemTemp[nodeIndex]== (byte)0xFF)
                return "N/A";
            if (systemTemp[nodeIndex] <= 0)
                return "N/A";
            
            Math.round(systemTemp[nodeIndex] * 1.8 + 32);
            return systemTemp[nodeIndex]+"C";            
        }
        
        /**
         * Config 12 always shows N/A; otherwise only 10h and 01h get a name, and any other byte is
         * shown through byteToHex inside N/A (...h).
         */
        public String displayBPLocation()   {
            if (configID == 12) {//MicroCloud for N/A display
                return "N/A";
            }
            if (bpLocation == (byte)0x10)
                return "Left";
            else if (bpLocation == (byte)0x01)
                return "Right";
            else
                return "N/A (" + ByteUtility.byteToHex(bpLocation) + "h)";
        }
        
        /**
         * Needs mcuVersion to hold at least two bytes: the first is printed in decimal and the
         * second through byteToHex.
         */
        public String displayMCUVersion()   {
            return mcuVersion[0] + "." + ByteUtility.byteToHex(mcuVersion[1]);
        }
        
        /**
         * bpnID is a signed byte, so raw values 80h and above print as negative numbers.
         */
        public String displayBPNID()   {
            return Integer.toString(bpnID);
        }
        
        /**
         * Same layout as displayMCUVersion: the first byte in decimal, then a dot, then the second
         * through byteToHex.
         */
        public String displayBPNRevision()   {
            return bpnRevision[0] + "." + ByteUtility.byteToHex(bpnRevision[1]);
        }
        
        
        /**
         * Reads the outer deviceType, so a snapshot taken from a MICROCLOUD device prints empty
         * strings if the command object has since been switched to TWINPRO.
         */
        public String displayIPv6IP(byte nodeIndex) {
            if (deviceType != MICROCLOUD)
                return "";
            
            int aNodeIndex = nodeIndex;
            if (aNodeIndex>0 && (configID == 2 || configID == 5))
                aNodeIndex++;
            if ((present & (1<<aNodeIndex)) == 0)
                return "";
            
            // Joins the 16 bytes as eight groups of two hex bytes separated by colons, with no
            // zero compression.
            String ipString = 
                        ByteUtility.byteToHex(ipv6[nodeIndex][0]) + ByteUtility.byteToHex(ipv6[nodeIndex][1])+ ":" +
                        ByteUtility.byteToHex(ipv6[nodeIndex][2]) + ByteUtility.byteToHex(ipv6[nodeIndex][3])+ ":" +
                        ByteUtility.byteToHex(ipv6[nodeIndex][4]) + ByteUtility.byteToHex(ipv6[nodeIndex][5])+ ":" +
                        ByteUtility.byteToHex(ipv6[nodeIndex][6]) + ByteUtility.byteToHex(ipv6[nodeIndex][7])+ ":" +
                        ByteUtility.byteToHex(ipv6[nodeIndex][8]) + ByteUtility.byteToHex(ipv6[nodeIndex][9])+ ":" +
                        ByteUtility.byteToHex(ipv6[nodeIndex][10])+ByteUtility.byteToHex(ipv6[nodeIndex][11])+ ":" +
                        ByteUtility.byteToHex(ipv6[nodeIndex][12])+ByteUtility.byteToHex(ipv6[nodeIndex][13])+ ":" +
                        ByteUtility.byteToHex(ipv6[nodeIndex][14])+ByteUtility.byteToHex(ipv6[nodeIndex][15]);

            return ipString;
        }
        
        /**
         * Only applies to 2-node configs. Slot bit 2 is checked first, so a mask with both bits 1
         * and 2 set is TWIN_PRO_2_NODE. Any other case, including nodeSize other than 2, sets -1.
         * getTwinProMCU never calls it, so callers have to run it themselves.
         */
        public void checkTwoNodeType()  {
            if (nodeSize==2 && (present & (0x1<<2))>0)
                twoNodeType = TWIN_PRO_2_NODE;
            else if (nodeSize==2 && (present & (0x1<<1))>0)
                twoNodeType = ULTRA_TWIN_2_NODE;
            else 
                twoNodeType = -1; 
        }
        
        /**
         * Returns whatever checkTwoNodeType last stored, or TWIN_PRO_2_NODE if it was never
         * called.
         */
        public int getTwoNodeType()    {
            return twoNodeType;
        }

        /**
         * Eight columns shared by the header and the per-node rows, so both stay aligned.
         */
        String formatTemplate ="%5s | %-8s | %-15s | %5s | %7s | %4s | %4s | %6s\n";
        public String toFormatedHeader()    {
            StringBuffer formatedString = new StringBuffer();
            formatedString.append(String.format(formatTemplate, 
                    "Node", "Power", "IP", "Watts", "Current", "CPU1", "CPU2", "System"));
            formatedString.append(String.format(formatTemplate, 
                    "----", "--------", "--------------", "-----", "-------", "----", "----", "------"));
            return formatedString.toString();
        }
        
        /**
         * One row per node; the label uses i+1 while every other column uses the compact index i.
         * Reads per-node arrays, so it needs a snapshot filled by getTwinProMCU.
         */
        public String toFormatedString()    {
            StringBuffer formatedString = new StringBuffer();
            for (byte i=0; i<nodeSize; i++) 
                formatedString.append(String.format(formatTemplate, 
                        presentNodeID(i+1), displayPsonString(i), displayIP(i), displayWatts(i), displayCurrent(i), 
                        displayCPU1Temp(i), displayCPU2Temp(i), displaySystemTemp(i)));
            
            return formatedString.toString();
        }
        
        /**
         * Three columns for TWINPRO rows, and four for MICROCLOUD, which adds an IPv6 column.
         */
        String nodeFormatTemplate ="%5s | %-25s | %-25s \n";
        String nodeFormatTemplateMicroCloud ="%5s | %-20s | %-20s | %-40s \n";
        /**
         * Picks the column set from the outer deviceType; any other value would produce an empty
         * header.
         */
        public String toNodeFormatedHeader()    {
            StringBuffer stringBuffer = new StringBuffer();
            if (deviceType == TWINPRO) {
                stringBuffer.append(String.format(nodeFormatTemplate, 
                        "Node", "Node P/N", "Node S/N"));
                stringBuffer.append(String.format(       nodeFormatTemplate, 
                        "----", "--------", "--------"));
            } else if (deviceType == MICROCLOUD)    {
                stringBuffer.append(String.format(nodeFormatTemplateMicroCloud, 
                        "Node", "Node P/N", "Node S/N", "IPv6"));
                stringBuffer.append(String.format(       nodeFormatTemplateMicroCloud, 
                        "----", "--------", "--------", "----"));
            }
            return stringBuffer.toString();
        }
        
         /**
          * replace0xFF changes nodePN and nodeSN in place, turning FFh filler into zeros that trim
          * then removes from the ends.
          */
         public String toNodeFormatedString()    {
            StringBuffer stringBuffer = new StringBuffer();
            for (byte i=0; i<nodeSize; i++) 
                if (deviceType == TWINPRO) {
                    stringBuffer.append(
                            String.format(nodeFormatTemplate, presentNodeID(i+1), 
                                    new String(replace0xFF(nodePN[i])).trim(), 
                                    new String(replace0xFF(nodeSN[i])).trim() ));
                } else if(deviceType == MICROCLOUD)    {
                    stringBuffer.append(
                            String.format(nodeFormatTemplateMicroCloud, presentNodeID(i+1), 
                                    new String(replace0xFF(nodePN[i])).trim(), 
                                    new String(replace0xFF(nodeSN[i])).trim(),
                                    displayIPv6IP(i) ));
                }
            return stringBuffer.toString();
        }
        
        /**
         * Text fields that begin with FFh print as (Empty); others have FFh bytes cleared and
         * surrounding whitespace and zeros trimmed. Calling it rewrites those stored arrays in
         * place.
         */
        public String toFieldString()    {
            StringBuffer formatedString = new StringBuffer();
            formatedString.append("Configuration ID   : " + configID + "\n");
            // presentNodeID gets nodeID as stored, which for configs 2 and 5 was already
            // decremented in getTwinProMCU.
            formatedString.append("Current Node ID    : " + presentNodeID(nodeID) + "\n");
            formatedString.append("System Name        : " + 
                    ( stringIs0xFF(userDefineSystemName) ? "(Empty)\n" : 
                    new String(replace0xFF(userDefineSystemName)).trim() +"\n"));
            formatedString.append("System P/N         : " + 
                    (stringIs0xFF(systemPN) ? "(Empty)\n" :
                    new String(replace0xFF(systemPN)).trim() +"\n"));
            formatedString.append("System S/N         : " + 
                    (stringIs0xFF(systemSN) ? "(Empty)\n" : 
                    new String(replace0xFF(systemSN)).trim() +"\n"));
            formatedString.append("Chassis P/N        : "  + 
                    (stringIs0xFF(chassisPN) ? "(Empty)\n" : 
                    new String(replace0xFF(chassisPN)).trim() +"\n"));
            formatedString.append("Chassis S/N        : " + 
                    (stringIs0xFF(chassisSN) ? "(Empty)\n" :
                    new String(replace0xFF(chassisSN)).trim() +"\n"));
            formatedString.append("Backplane P/N      : " + 
                    (stringIs0xFF(backplanePN) ? "(Empty)\n" : 
                    new String(replace0xFF(backplanePN)).trim() +"\n"));
            formatedString.append("Backplane S/N      : "   + 
                    (stringIs0xFF(backplaneSN)? "(Empty)\n" : 
                    new String(replace0xFF(backplaneSN)).trim() +"\n"));
            formatedString.append("Chassis Location   : " + ByteUtility.bytesToHex(chassisLocation)+"\n");
            formatedString.append("BP Location        : " + displayBPLocation() +"\n");
            formatedString.append("MCU Version        : " + displayMCUVersion() +"\n");
            formatedString.append("BPN Revision       : " + displayBPNRevision());
    
            return formatedString.toString();
        }
        
        /**
         * Looks only at the first byte, so a field is treated as empty whenever it starts with
         * FFh.
         */
        public boolean stringIs0xFF(byte[] strBytes) {
            if ((strBytes[0] & 0xFF) == 0xFF)
                return true;
            return false;
        }
        
        /**
         * Changes the given array in place and returns that same array, so the caller's stored
         * field is changed too.
         */
        public byte[] replace0xFF(byte[] stringArray)    {
            for (int i=0; i<stringArray.length; i++)
                if ((stringArray[i] & 0xFF) == 0xFF)
                    stringArray[i] = 0;
            return stringArray;            
        }
    }
    
    /**
     * Takes the target address from the first argument when one is given, connects, prints the
     * three tables and then closes the session.
     */
    public static void main(String[] args) {
        IPMIInterfaceConfig interfaceConfig = new IPMIInterfaceConfig();
        interfaceConfig.setIp(args.length > 0 ? args[0] : "172.31.10.156");
        interfaceConfig.setUserName("ADMIN");
        interfaceConfig.setPassword("ADMIN");
        interfaceConfig.setPrivilege((byte)0x04);
        
        // Created without an interface; the session factory is given this object so it can supply
        // one before any request is made.
        IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
        
        //Assign interface to IPMI Command
        ISessionController sessionController = null;
        // A null controller means no session was opened, and the program exits before any request.
        sessionController = SessionControllerFactory.createSessionController(interfaceConfig, ipmiTwinProCommand);
        if (sessionController == null)
            return;
        
        try {
            TwinProMCU twinProMCU = ipmiTwinProCommand.getTwinProMCU();
            System.out.print(twinProMCU.toFormatedHeader());
            System.out.println(twinProMCU.toFormatedString());
            System.out.print(twinProMCU.toNodeFormatedHeader());
            System.out.println(twinProMCU.toNodeFormatedString());
            System.out.print(twinProMCU.toFieldString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the try block, so the session is closed even when reading or printing threw.
        sessionController.closeSession();
    }
    
    
    
    
}
