package com.velvera.ipmi.stunnel;

public class MACStunnel extends BaseStunnel {

    /**
     * Returning null leaves nativeSource null, so toString() fails for this class.
     */
    @Override
    String[] initialSource()
    {
        //TODO not yet finish.
        return null;
    }


}
