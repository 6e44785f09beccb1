/*
 * Captures the remote node's screen by launching sc.jar as a separate Java process, after the same
 * device, license and session checks as the keyboard command. runCommand validates the board GUID,
 * the product key and sc.jar's presence, builds a date-keyed token, and then picks a path. With
 * bmc_security on and stunnel supported, it starts a tunnel and calls the port overload of
 * startRemoteScreenCapture; otherwise it calls the direct overload with the BMC address. Both
 * overloads relay filtered child output and map known error lines to messages, with the exit value
 * or 149 in statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.ConfigAccessor;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;
import com.velvera.ipmi.lic.SWKeyExpiredException;
import com.velvera.ipmi.lic.SWLicenseAdapter;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RemoteScreenCaptureIKVMCommand extends SuperBladeCommand{ 

  @Override
  public void runCommand() throws Exception{
    // Unsupported boards get a message and the command returns without touching any session.
    if(!isATENKVMSupported()){
      printUnavailableMessage();
      return;
    }
    closeSessionIfExist();
    boolean isPassSWKey = false;
    	// An expired key aborts with status 155 before any new session is created; a passing key
    	// skips the activation check below.
    	try{
    		if(SWLicenseAdapter.isSWFRUSupported(config)){
    			if(SWLicenseAdapter.check_SFT_SUM_LIC_ProductKey(config))
    				isPassSWKey = true;
    		}
    	}catch(SWKeyExpiredException sWKeyExpiredException){
    		MOut.G(this).println("Node product key is expired");
    		statusCode = 155;
    		return ;
    	}
    	createSession();
    
    // The activation check runs only after createSession and only when the key check did not pass.
    if((!isPassSWKey) && checkIfSWProductKeyNotActivated()){
    	MOut.G(this).println("The Node product key needs to be activated for this device");
    	statusCode = 153;
    	return;
    }
    String jarDir = getJarPath(getClass()) + File.separator;
    // sc.jar must sit beside the jar holding this class; its absence gives status 149.
    File f = new File(jarDir + "sc.jar");
    if (!f.exists()) {
      MOut.G(this).println("Cannot find sc.jar");
      statusCode = 149;
      return;
    }
    
    String params = "";
	// Each argument is appended with a leading space, e.g. {"out.jpg"} becomes " out.jpg".
	if(getParameters()!=null){
	    for (int i = 0;i<getParameters().length;i++) {
	    params += " "+getParameters()[i];
	    }
	 }
	
	IPMIOEMPortServiceCommand ipmiOEMPortServiceCommand = new IPMIOEMPortServiceCommand(null);
	ipmiOEMPortServiceCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
	boolean isStunnelSupport = ipmiOEMPortServiceCommand.checkStunnelSupport();
	boolean isIPv6 = false;
    
    ConfigAccessor ca = new ConfigAccessor(".", "SMCIPMITool.properties");
	// A missing bmc_security property defaults to "on", making the tunnel path the default on
	// boards with stunnel support.
	if(null == ca.getProperty("bmc_security"))
	  ca.setProperty("bmc_security", "on");

	String isUseStunnel = ca.getProperty("bmc_security");
	String ip = config.getIp();
	String token = "--token";
	
	if("on".equals(isUseStunnel) && isStunnelSupport){
	String kvmPort = "3520";
	//check port
	boolean isDynamicPort = ipmiOEMPortServiceCommand.isDynamicStunnelPort();
	// With a dynamic port, the value read from the BMC replaces "3520"; an IPMIException falls
	// back to "3520".
	if(isDynamicPort)
		try{
		  kvmPort = String.valueOf(ipmiOEMPortServiceCommand.getPort((byte)0x02));
		}catch(IPMIException ex){
			kvmPort = "3520";
		} 

	MOut.G(this).println("This device support stunnel."); 
	String OS = StunnelUtility.checkOS();
	// Loopback of the target's address family is the default local end; outside Windows, the first
	// non-loopback address of that family is used.
	String localIP = "127.0.0.1";
	  isIPv6 = StunnelUtility.isIPv6(ip);
	  if(isIPv6)
		  localIP = "::1";

	  if(OS.indexOf("Windows") == -1){
		  localIP = StunnelUtility.getFirstNonLoopbackAddress(!isIPv6, isIPv6).getHostAddress();
		  if (null == localIP)
			  localIP = isIPv6? "::1" : "127.0.0.1";
	  }

	try {
			         
		// The tunnel is tagged "rsc" here, and the token below is taken over the local address
		// that sc.jar will connect to.
		String port = StunnelUtility.configAndStartStunnel(ip, localIP, "rsc" ,kvmPort);

		token = token + getT(localIP);
		startRemoteScreenCapture(jarDir, localIP, port,
	                 config.getUserName(), config.getPassword(), params, token);

	}//try
	catch (Exception e) {
		MOut.G(this).println("Config stunnel or start stunnel fail" + e);
		statusCode = 149;
		}
	}//"on".equals(isUseStunnel)
	else{
		// Without stunnel, the token is computed over the BMC address and no port argument is
		// passed.
		token = token + getT(config.getIp());
	    startRemoteScreenCapture(jarDir, ip,
	                 config.getUserName(), config.getPassword(), params, token);
	}
  }//runCommand()

  /**
   * Launches sc.jar against the BMC address directly, choosing the bundled "jre" directory's java
   * when present and "java" otherwise.
   */
  public void startRemoteScreenCapture(String jarDir,String ip, String id, String pw, String params, String token) {
    File jre = new File("jre");
    String[] execArgs = null;
	if( jre.isDirectory() ){
	  if( System.getProperty("os.name").indexOf("Windows") >= 0 )
	    execArgs = viewerCommand(".\\jre\\bin\\java", jarDir, "sc.jar", ip, id, pw, params, token);
	  else
	    execArgs = viewerCommand("./jre/bin/java", jarDir, "sc.jar", ip, id, pw, params, token);
	}//jre.isDirectory()
	else
      execArgs = viewerCommand("java", jarDir, "sc.jar", ip, id, pw, params, token);
		try { 
   		  // Both output streams are piped. Standard output is drained completely before standard
   		  // error is read, so the error checks only happen after output ends.
   		  Process p = Runtime.getRuntime().exec( execArgs  ); 
		  InputStream stdin = p.getInputStream();
		  InputStreamReader  isr = new InputStreamReader(stdin);
	      BufferedReader br = new BufferedReader (isr); 

		  InputStream stderr = p.getErrorStream();
		  InputStreamReader isrerr= new InputStreamReader(stderr);
		  BufferedReader brerr= new BufferedReader(isrerr);
		  String line = null; 
		  //check console message
          while ((line =br.readLine()) != null){ 
		    // Lines containing "Buf" or "singal" are dropped; every other output line is shown.
		    if((line.indexOf("Buf")==-1) && (line.indexOf("singal")==-1)) 	
		    MOut.G(this).println(line);
		  }
		  while((line = brerr.readLine()) != null){
		    // An XOpenDisplay error is reported as a DISPLAY hint with status 149, and the method
		    // returns without waiting for the child.
		    if(line.indexOf("XOpenDisplay") != -1){
               MOut.G(this).println("If you are running rsc command via ssh, please have following setting");
			   MOut.G(this).println("export DISPLAY=:0.0");
			   statusCode = 149;
			   return;
			}
		  }		  
		  // Reached only when no XOpenDisplay line appeared; the child's exit value becomes
		  // statusCode.
		  p.waitFor(); 
		  statusCode = p.exitValue();
		} 
	  catch (IOException ex) 
	  { 
		MOut.G(this).println(" Failed"); 
		statusCode = 149;
	  } 
	  catch (Exception e) 
	  { 
		MOut.G(this).println(" Failed " + e); 
		statusCode = 149;
      }
  }//startRemoteScreenCapture(String jarDir, String ip, String id, String pw, String params, String token)

  /**
   * Port overload for the tunnel path; the port is appended without a separator, e.g. "40000"
   * gives "--port40000".
   */
  public void startRemoteScreenCapture(String jarDir,String ip, String port,String id, String pw, String params, String token) {
    File jre = new File("jre");
    String[] execArgs = null;
	if( jre.isDirectory() ){
	  if( System.getProperty("os.name").indexOf("Windows") >= 0 )
	    execArgs = viewerCommand(".\\jre\\bin\\java", jarDir, "sc.jar", ip, id, pw, params, token, "--port" + port);
	  else
	    execArgs = viewerCommand("./jre/bin/java", jarDir, "sc.jar", ip, id, pw, params, token, "--port" + port);
	}//jre.isDirectory()
	else
      execArgs = viewerCommand("java", jarDir, "sc.jar", ip, id, pw, params, token, "--port" + port);
		try { 
   		  Process p = Runtime.getRuntime().exec( execArgs  ); 

		  InputStream stdin = p.getInputStream();
		  InputStreamReader  isr = new InputStreamReader(stdin);
	      BufferedReader br = new BufferedReader (isr); 
		  
		  InputStream stderr = p.getErrorStream();
		  InputStreamReader isrerr= new InputStreamReader(stderr);
		  BufferedReader brerr= new BufferedReader(isrerr);

		  String line = null; 
		  //check console message
          while ((line =br.readLine()) != null){ 
		  
		    // Output filter order: "Buf"/"singal" lines are dropped first. A JVM crash line then
		    // prints "iKVM No Signal" and stops reading output early, and any line with "#" is
		    // dropped. Remaining lines are shown.
		    if((line.indexOf("Buf")!=-1) || (line.indexOf("singal")!=-1)) 	
		      continue;
			if( line.indexOf("A fatal error has been detected") > -1 || line.indexOf("Failed to write core dump") > -1 ){
			  MOut.G(this).println("iKVM No Signal");
			  break;
		    }

  			if( line.indexOf("#") > -1 )
  			  continue;
		    MOut.G(this).println(line);
		  }
		  while((line = brerr.readLine()) != null){
		     
		    // After output ends, standard error is scanned; an XOpenDisplay line gives the DISPLAY
		    // hint, status 149 and an early return.
		    if(line.indexOf("XOpenDisplay") != -1){
               MOut.G(this).println("If you are running rsc command via ssh, please have following setting");
			   MOut.G(this).println("export DISPLAY=:0.0");
			   statusCode = 149;
			   return;
			}
			
			// An error line containing "Administrator" is shown as is, and the method returns
			// without waiting, leaving statusCode unchanged.
			if(line.indexOf("Administrator") > -1){
			   MOut.G(this).println(line);
			   return;
			}
		  }		  
		  // Only when neither error line appears does the method wait and take the child's exit
		  // value.
		  p.waitFor(); 
		  statusCode = p.exitValue();
		} 
	  catch (IOException ex) 
	  { 
		MOut.G(this).println(" Failed"); 
		statusCode = 149;
	  } 
	  catch (Exception e) 
	  { 
		MOut.G(this).println(" Failed " + e); 
		statusCode = 149;
      }
  }//startRemoteScreenCapture(String jarDir, String ip,String port, String id, String pw, String params, String token)

  public void printUnavailableMessage(){
    MOut.G(this).println("This function is unavailable for this device.");
  }// printUnavailableMessage()
    
  /**
   * The GUID is looked up by the configured IP; null gives false, and a match on any of the eight
   * type checks gives true.
   */
  public boolean isATENKVMSupported(){
    boolean result = false;
    byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
    if(guid == null)
      result =  false;
    else if(IPMIMessagingCommand.isATENGUID(guid) || 
            IPMIMessagingCommand.isATENAspeedGUID(guid) || 
            IPMIMessagingCommand.isMicroBladeNodeGUID(guid) ||
            IPMIMessagingCommand.isATENSuperBladeGUID(guid) ||
            IPMIMessagingCommand.isSAS3_946E90GUID(guid) ||
            IPMIMessagingCommand.isAST2400GUID(guid) ||
            IPMIMessagingCommand.isAST2500GUID(guid) ||
            IPMIMessagingCommand.isP8DTUGUID(guid))
      result = true;
    return result;
  }// isATENKVMSupported()
  
  /**
   * Same token computation as in the keyboard command: HMAC-MD5 over the address bytes, keyed with
   * the local date as yyyyMMdd, hex-encoded. It therefore must run on the same day as the
   * receiving side to match.
   */
  public static String getT(String ip) {
    byte[] result = null;
    Date date=Calendar.getInstance().getTime();   
    SimpleDateFormat f=new SimpleDateFormat("yyyyMMdd");   
    String dateShortString=f.format(date); 
 
    byte[] key = dateShortString.getBytes();
    byte[] plainText = ip.getBytes();
    try { 
      Mac hmacMD5=Mac.getInstance("HmacMD5"); 
      SecretKey sks=new SecretKeySpec(key, "HmacMD5"); 
      hmacMD5.init(sks); 
      result = hmacMD5.doFinal(plainText); 
    } 
    catch (IllegalStateException ex) 
    { 
    } 
    catch (InvalidKeyException ex) 
    { 
    } 
    catch (NoSuchAlgorithmException ex) 
    { 
    } 
	return ByteUtility.bytesToHexNoSpace(result); 
  }
}//RemoteScreenCaptureIKVMCommand
