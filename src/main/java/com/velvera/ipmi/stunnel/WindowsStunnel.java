/*
 * Names the Windows stunnel executable, its config file and the DLLs and runtime manifest listed
 * with it, under the directory the factory passes in.
 */
package com.velvera.ipmi.stunnel;

public class WindowsStunnel extends BaseStunnel {

	
	WindowsStunnel(String OSDircetory)
	{
		this.setOSDirectory(OSDircetory);
	}
	
	@Override
	String[] initialSource()
	{
        
        
        String source[] = 
		       {
                "stunnel.exe",
                "stunnel.conf",
                "libeay32.dll",
                "ssleay32.dll",
                "Microsoft.VC90.CRT.Manifest",
                "msvcr90.dll"
		       };
        
        return source;
	}

}
