/*
 * Chooses a stunnel variant from an OS description string. A string containing "Windows" gets the
 * Windows list under "win". Otherwise a string containing "64" gets the 64-bit Linux list, and
 * anything else the 32-bit list, both under "linux".
 */
package com.velvera.ipmi.stunnel;

public class StunnelFacotry {

    public static final String WINDOWS_DIRECTORY = "win";
    
    public static final String LINUX_DIRECTORY = "linux";
    
    public static BaseStunnel createStunnel(String OS)
    {
        // The Windows test comes first and is case-sensitive, so "Windows 7 64-bit" still yields
        // WindowsStunnel.
        if(OS.indexOf("Windows") > -1)
        {
            return new WindowsStunnel(WINDOWS_DIRECTORY);
        }
        else
        {
            // Every non-Windows string lands here; for example, "Linux amd64" picks Linux64Stunnel
            // and "Linux i386" picks Linux32Stunnel.
            if(OS.indexOf("64") > -1)
            {
                return new Linux64Stunnel(LINUX_DIRECTORY);
            }
            else
            {
                return new Linux32Stunnel(LINUX_DIRECTORY);
            }
        }
    }
}
