/*
 * Describes which stunnel files a platform needs and which directory holds them. Each subclass
 * returns its file-name list from initialSource(), which this constructor stores in nativeSource.
 * The subclass constructor then records the OS directory name with setOSDirectory. The string
 * constants are shared names for callers and are not read inside this class.
 */
package com.velvera.ipmi.stunnel;

public abstract class BaseStunnel {
    
    public static final String PRIVATE_KEY = "mail.pem";

    public static final String CONFIG = "stunnel.conf";
    
    public static final String LOCKKEY = "lockKey.txt";
    
    public static final String CLIENT = "client";
    
    public static final String ACCEPT = "accept";
    
    public static final String CONNECT = "connect";
    
    public static final String HOST = "HOST_";
    
    public static final String CERT = "cert";
    
    public static final String STUNNEL_Folder = "BMCSecurity";
    
    
    //stunnel Run with IPMi
    public String OSDircetory = "";
    

	/**
	 * Holds the list returned by initialSource(), in the order the subclass gave it.
	 */
	public String[] nativeSource = null;
	
	
	/**
	 * This calls the abstract initialSource() before the subclass constructor body runs, so an
	 * override must not rely on subclass fields.
	 */
	BaseStunnel(){
	    
	    setNativeSource(initialSource());
	}
	
	public String[] getNativeSource() {
        return nativeSource;
    }
	
	final void setNativeSource(String[] source){
	    
	    nativeSource = source;
	}
	final void setOSDirectory(String OSDircetory){
	    
	    this.OSDircetory = OSDircetory;
	    
	}
	
	abstract String[] initialSource();
	
	/**
	 * Joins every source name with ", " and then deletes the trailing separator. For example,
	 * {"stunnel64","stunnel.conf"} gives "Source => stunnel64, stunnel.conf".
	 */
	public String toString() {
	    
	    String seperate = ", ";
	    
	    StringBuffer strbuffer = new StringBuffer();
	    
	    strbuffer.append("OS Directory => " + OSDircetory + "\r\n");
	    
	    strbuffer.append("Source => ");
	    
	    for (int i = 0; i < nativeSource.length; i++) {
	        
	        strbuffer.append(nativeSource[i] + seperate);
	    }
	    
	    strbuffer.delete(strbuffer.length()-seperate.length(), strbuffer.length());
	    
	    return strbuffer.toString();
	}
	    

}
