/*
 * Names the 32-bit Linux stunnel binary plus the shared stunnel.conf, under the directory the
 * factory passes in.
 */
package com.velvera.ipmi.stunnel;

public class Linux32Stunnel extends BaseStunnel {

    Linux32Stunnel(String OSDircetory)
    {
        this.setOSDirectory(OSDircetory);
    }
    
    @Override
    String[] initialSource()
    {
        String[] source = {"stunnel32","stunnel.conf"};
        return source;
    }

}
