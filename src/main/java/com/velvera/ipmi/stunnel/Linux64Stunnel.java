/*
 * Names the 64-bit Linux stunnel binary plus the shared stunnel.conf, under the directory the
 * factory passes in.
 */
package com.velvera.ipmi.stunnel;

public class Linux64Stunnel extends BaseStunnel {

    Linux64Stunnel(String OSDircetory)
    {
        this.setOSDirectory(OSDircetory);
    }
    
    @Override
    String[] initialSource()
    {
        String[] source = {"stunnel64","stunnel.conf"};
        return source;
    }

}
