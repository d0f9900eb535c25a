/*
 * Holds pid, pdes and ptype as strings; toString joins them with bare pipes.
 */
package com.welrerio.panguso.mobilemusic.transportservice;

public class DRMPolicyItem {
    public String pid;
    public String pdes;
    public String ptype;

    @Override
    public String toString() {
        return "pid=" + pid + "|pdes=" + pdes + "|ptype=" + ptype;
    }
}
