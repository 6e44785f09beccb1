/*
 * Opens the iKVM.jar Java viewer as a separate process for a BMC whose GUID places it in one of
 * several supported families. runCommand reads the GUID to pick a video type, then requires
 * support, a graphics display and iKVM.jar in the working directory before looking up the KVM
 * port. It then either starts stunnel and points the viewer at a local address, or connects the
 * viewer straight to the BMC. statusCode 149 marks a missing jar or a failed stunnel setup. The
 * "bmc_security" property in SMCIPMITool.properties decides whether stunnel is used.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ConfigAccessor;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

public class ATENKVMCommand extends SuperBladeCommand {
    public static final int timeout = 5;

    public ATENKVMCommand() {
        isSupportBackgroundModeForTaskRunCommand = false;
    }

    @Override
    public void runCommand() throws Exception {
        // The video type is 2 by default and 0 for the Aspeed-style families listed. It is passed
        // to iKVM.jar after the "623" argument. ATEN, MicroBlade node and SuperBlade GUIDs keep 2.
        int vmType = 2;
        String ip = config.getIp();

        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (IPMIMessagingCommand.isATENAspeedGUID(guid) ||
                IPMIMessagingCommand.isSAS3_946E90GUID(guid) ||
                IPMIMessagingCommand.isAST2400GUID(guid) ||
                IPMIMessagingCommand.isAST2500GUID(guid)||
                IPMIMessagingCommand.isP8DTUGUID(guid)) {
            vmType = 0;
        }


        if (!isATENKVMSupported()) {
            printUnavailableMessage();
            return;
        }

        // Without a display the viewer cannot open, so this returns early with a message and
        // leaves statusCode unchanged.
        boolean result = GraphicsEnvironment.isHeadless();
        if(result) {
            MOut.G(this).print("No graphic environment here !");
            return;
        }

        File iKvmJar = new File("iKVM.jar");
        if (!iKvmJar.exists()) {
            MOut.G(this).println("Cannot find iKVM.jar");
            statusCode = 149;
            return;
        }

        IPMIOEMPortServiceCommand ipmiOEMPortServiceCommand = new IPMIOEMPortServiceCommand(null);
        // Reuses the IPMI interface of ipmiCMMOEMCommand. Port selector 2 gives the KVM port, and
        // any IPMIException leaves the default of 5900.
        ipmiOEMPortServiceCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        String port = "5900";

        try {
            port = String.valueOf(ipmiOEMPortServiceCommand.getPort((byte) 2));
        } catch (IPMIException ex) {
            //using default port number 5900
        }

        ConfigAccessor ca = new ConfigAccessor(".", "SMCIPMITool.properties");
        // A missing property is written as "on", so stunnel is used by default whenever the device
        // supports it. Only a value other than "on" turns it off.
        if(ca.getProperty("bmc_security") == null) {
            ca.setProperty("bmc_security", "on");
        }
        
        String isUseStunnel = ca.getProperty("bmc_security");                
        boolean isStunnelSupport = ipmiOEMPortServiceCommand.checkStunnelSupport();
        boolean isIPv6 = false;
        if ("on".equals(isUseStunnel) && isStunnelSupport) {
            // With stunnel the remote port is 3520, unless the device reports a dynamic port; then
            // selector 2 is read again, still falling back to 3520.
            String kvmPort = "3520";

            boolean isDynamicPort = ipmiOEMPortServiceCommand.isDynamicStunnelPort();
            if (isDynamicPort) {
                try {
                	kvmPort = String.valueOf(ipmiOEMPortServiceCommand.getPort((byte) 2));
                } catch (IPMIException ex) {
                    kvmPort = "3520";
                }
            }
            MOut.G(this).println("This device support stunnel.");
            String OS = StunnelUtility.checkOS();
            // On Windows the viewer targets loopback for the BMC's IP family. Elsewhere it targets
            // the first non-loopback local address of that family, with loopback as the fallback
            // when the address text is null.
            String localIP = "127.0.0.1";
            isIPv6 = StunnelUtility.isIPv6(ip);
            if(isIPv6)
            {
                localIP = "::1";
            }            
            
            if (OS.indexOf("Windows") == -1) {                
                localIP = StunnelUtility.getFirstNonLoopbackAddress(!isIPv6, isIPv6).getHostAddress();                                
                if( localIP == null ){                    
                    localIP = (isIPv6) ? "::1" : "127.0.0.1";                    
                }  
            }

            try {
                // The port returned by stunnel replaces the earlier one, and the BMC address goes
                // along separately as --BMCIP. Any exception from setup or launch prints a message
                // and sets status 149.
                port = StunnelUtility.configAndStartStunnel(ip,localIP, "iKVM", kvmPort);                
                startKVM(vmType, port, localIP, config.getUserName(), config.getPassword(), ip);
            } catch (Exception ex) {
                MOut.G(this).println("Config stunnel or start stunnel fail " + ex);
                statusCode = 149;
            }
        } else {
        	ip = config.getIp();
            // The direct path uses the five-argument launcher, so no --BMCIP argument is added.
            startKVM(vmType, port, ip, config.getUserName(), config.getPassword());
        }
    }

    public void printUnavailableMessage() {
        MOut.G(this).println("This function is unavailable for this device.");
    }


    /**
     * Returns true only for a non-null GUID matching one of these families. This set is wider than
     * the one that selects video type 0.
     */
    public boolean isATENKVMSupported() {
        boolean result = false;

        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (guid == null) {
            result = false;
        } else {
            if (IPMIMessagingCommand.isATENGUID(guid) ||
                    IPMIMessagingCommand.isATENAspeedGUID(guid) ||
                    IPMIMessagingCommand.isMicroBladeNodeGUID(guid) ||
                    IPMIMessagingCommand.isATENSuperBladeGUID(guid) ||
                    IPMIMessagingCommand.isSAS3_946E90GUID(guid) ||
                    IPMIMessagingCommand.isAST2400GUID(guid) ||
                    IPMIMessagingCommand.isAST2500GUID(guid)||
                    IPMIMessagingCommand.isP8DTUGUID(guid)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Uses the bundled ./jre java, with a backslash path when os.name contains "Windows", when a
     * "jre" directory exists; otherwise it uses "java" from the PATH. The process is not waited
     * on, so "Done" means it was launched, not that the window opened. An IOException prints
     * "Failed" and returns.
     */
    public void startKVM(int vmType, String port, String ip, String id, String pw) {
        String javaCmd;

        MOut.G(this).print("Starting iKVM Process...");

        File jre = new File("jre");
        if (jre.isDirectory()) {
            if (System.getProperty("os.name").indexOf("Windows") >= 0) {
                javaCmd = ".\\jre\\bin\\java";
            } else {
                javaCmd = "./jre/bin/java";
            }
        } else {
            javaCmd = "java";
        }
        String[] execArgs = {javaCmd, "-Djava.library.path=.", "-jar", "iKVM.jar",
                String.valueOf(ip), String.valueOf(id), String.valueOf(pw), "null",
                String.valueOf(port), "623", String.valueOf(vmType), "0"};

        try {            
			Runtime.getRuntime().exec(execArgs);
        } catch (IOException ex) { 
            MOut.G(this).println(" Failed "+ex);
            return;
        }        
        

        MOut.G(this).println("Done");
        MOut.G(this).println("Please wait for iKVM window");
    }
    /**
     * Same as the five-argument launcher, plus a final argument of "--BMCIP" joined directly to
     * the BMC address with no separator.
     */
    public void startKVM(int vmType, String port, String ip, String id, String pw, String BMCIP) {
        String javaCmd;

        MOut.G(this).print("Starting iKVM Process...");

        File jre = new File("jre");
        if (jre.isDirectory()) {
            if (System.getProperty("os.name").indexOf("Windows") >= 0) {
                javaCmd = ".\\jre\\bin\\java";
            } else {
                javaCmd = "./jre/bin/java";
            }
        } else {
            javaCmd = "java";
        }
        String[] execArgs = {javaCmd, "-Djava.library.path=.", "-jar", "iKVM.jar",
                String.valueOf(ip), String.valueOf(id), String.valueOf(pw), "null",
                String.valueOf(port), "623", String.valueOf(vmType), "0", "--BMCIP" + BMCIP};

        try {            
                        Runtime.getRuntime().exec(execArgs);
        } catch (IOException ex) { 
            MOut.G(this).println(" Failed "+ex);
            return;
        }        
        

        MOut.G(this).println("Done");
        MOut.G(this).println("Please wait for iKVM window");
    }
}
