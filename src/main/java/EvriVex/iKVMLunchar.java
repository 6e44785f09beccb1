/*
 * Starts the remote KVM viewer as a separate process, either directly or through a local stunnel
 * tunnel. launchKVM reads bmc_security from stunnel.properties and writes "on" when it is missing.
 * It then uses the native iKVM launcher when the running JVM's java.vm.version equals
 * INSTALL_SHIELD_BOUNDLED_JVM_TAG, and java -jar iKVM.jar otherwise. With security on and
 * isStunnelSupport true, the viewer is aimed at a local address and the port that stunnel returns,
 * and the BMC address travels in an extra --BMCIP argument; otherwise the viewer connects straight
 * to ip and port. Launch failures are shown in a message dialog rather than thrown.
 */
package EvriVex;

import com.velvera.ipmi.stunnel.StunnelUtility;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

class iKVMLunchar {

	// java.vm.version reported by the JRE bundled with the installer
	public static String INSTALL_SHIELD_BOUNDLED_JVM_TAG= "1.6.0_03-b05";
  /**
   * In the tunnel path, stunnel is set up for kvmPort and the viewer gets the port string that
   * stunnel returns, parsed with Integer.parseInt. Any exception during that path, including a
   * non-numeric reply, is caught and shown as a dialog.
   */
  public static void launchKVM(String ip, String id, String pw, int port, int vmType, boolean isStunnelSupport, String kvmPort) {    
    com.velvera.ipmi.ConfigAccessor ca = new com.velvera.ipmi.ConfigAccessor(".", "stunnel.properties");
    if (ca.getProperty("bmc_security") == null) {
      ca.setProperty("bmc_security", "on");
    }
    String isUseStunnel = ca.getProperty("bmc_security");
    boolean isIPv6 = false;
    String vm = System.getProperty("java.vm.version");
    if(INSTALL_SHIELD_BOUNDLED_JVM_TAG.equals(vm)) {
      if ("on".equals(isUseStunnel) && isStunnelSupport) {
        try {
          String OS = StunnelUtility.checkOS();
          // The tunnel's local end is the loopback address of the BMC address's family. When the
          // OS name lacks "Windows", the first non-loopback address of that family is used
          // instead.
          String localIP = "127.0.0.1";
          isIPv6 = StunnelUtility.isIPv6(ip);
          if (isIPv6)
            localIP = "::1";
          if (OS.indexOf("Windows") == -1) {
            localIP = StunnelUtility.getFirstNonLoopbackAddress(!isIPv6, isIPv6).getHostAddress();
            if (localIP == null)
              localIP = isIPv6 ? "::1" : "127.0.0.1";
          }
          String randomPort = StunnelUtility.configAndStartStunnel(ip, localIP, "iKVM", kvmPort);

          lunchKVMFromBoundledJRE(localIP, id, pw, Integer.parseInt(randomPort), vmType, ip);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(null, e.getMessage());
        }
      } else {
        lunchKVMFromBoundledJRE(ip, id, pw, port, vmType);
      }
    } else {
      if ("on".equals(isUseStunnel) && isStunnelSupport) {
        try {
          String OS = StunnelUtility.checkOS();
          String localIP = "127.0.0.1";
          isIPv6 = StunnelUtility.isIPv6(ip);
          if (isIPv6)
            localIP = "::1";
          if (OS.indexOf("Windows") == -1) {
            localIP = StunnelUtility.getFirstNonLoopbackAddress(!isIPv6, isIPv6).getHostAddress();
            if (localIP == null)
              localIP = isIPv6 ? "::1" : "127.0.0.1";
          }
          String randomPort = StunnelUtility.configAndStartStunnel(ip, localIP, "iKVM", kvmPort);

          lunchKVMFromJRE(localIP, id, pw, Integer.parseInt(randomPort), vmType, ip);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(null, e.getMessage());
        }
      } else {
        lunchKVMFromJRE(ip, id, pw, port, vmType);
      }
    }
  }

  /**
   * Uses ./jre/bin/java (with backslashes on Windows) when a jre directory exists in the working
   * directory, else java from the PATH. The array form of exec passes each element as one argument
   * with no shell. The process is started and not waited for, its output is not read, and only an
   * IOException from starting it is reported.
   */
  private static void lunchKVMFromJRE(String ip, String id, String pw, int port, int vmType) {
    String javaExec;

    File jre = new File("jre");
    if (jre.isDirectory()) {
      if (System.getProperty("os.name").indexOf("Windows") >= 0) {
        javaExec = ".\\jre\\bin\\java";
      } else {
        javaExec = "./jre/bin/java";
      }
    } else {
      javaExec = "java";
    }
    String[] execString = { javaExec, "-Djava.library.path=.", "-jar", "iKVM.jar", ip, id, pw, "null",
        String.valueOf(port), "623", String.valueOf(vmType), "0" };

    try {
      Runtime.getRuntime().exec(execString);
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(null, ex.getMessage());
    }
  }

  /**
   * Same launch as the five-argument form, plus a final token made of --BMCIP joined to the
   * address with no space or '=' between them.
   */
  private static void lunchKVMFromJRE(String ip, String id, String pw, int port, int vmType, String BMCIP) {
    String javaExec;

    File jre = new File("jre");
    if (jre.isDirectory()) {
      if (System.getProperty("os.name").indexOf("Windows") >= 0) {
        javaExec = ".\\jre\\bin\\java";
      } else {
        javaExec = "./jre/bin/java";
      }
    } else {
      javaExec = "java";
    }
    String[] execString = { javaExec, "-Djava.library.path=.", "-jar", "iKVM.jar", ip, id, pw, "null",
        String.valueOf(port), "623", String.valueOf(vmType), "0", "--BMCIP" + BMCIP };

    try {
      Runtime.getRuntime().exec(execString);
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(null, ex.getMessage());
    }
  }
  
  /**
   * Passes the same viewer arguments as the jar form without the java options: on Windows the OS
   * resolves iKVM, and elsewhere ./iKVM.bin is run from the working directory.
   */
  private static void lunchKVMFromBoundledJRE(String ip, String id, String pw, int port,  int vmType) {
    try {
      String[] cmd;
      if (BrowserControl.isWindowsPlatform()) {
        cmd = new String[] { "iKVM", ip, id, pw, "null", String.valueOf(port), "623", String.valueOf(vmType), "0" };
      } else {
        cmd = new String[] { "./iKVM.bin", ip, id, pw, "null", String.valueOf(port), "623", String.valueOf(vmType), "0" };
      }
      
      Runtime.getRuntime().exec(cmd);
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(null, ex.getMessage());
    } 
  }
  
  /**
   * Adds the same joined --BMCIP token as the JRE form.
   */
  private static void lunchKVMFromBoundledJRE(String ip, String id, String pw, int port,  int vmType, String BMCIP) {
    try {
      String[] cmd;
      if (BrowserControl.isWindowsPlatform()) {
        cmd =
            new String[] { "iKVM", ip, id, pw, "null", String.valueOf(port), "623", String.valueOf(vmType), "0",
                "--BMCIP" + BMCIP };
      } else {
        cmd =
            new String[] { "./iKVM.bin", ip, id, pw, "null", String.valueOf(port), "623", String.valueOf(vmType),
                "0", "--BMCIP" + BMCIP };
      }

      Runtime.getRuntime().exec(cmd);
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(null, ex.getMessage());
    }
  }
}
