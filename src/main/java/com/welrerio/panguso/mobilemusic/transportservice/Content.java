/*
 * Holds topic, link, attachtypeid and groupcode as strings, with a pipe-joined toString for log
 * output.
 */
package com.welrerio.panguso.mobilemusic.transportservice;

public class Content {
    public String topic;
    public String link;
    public String attachtypeid;
    public String groupcode;

    @Override
    public String toString() {
        return "topic=" + topic + " | link=" + link + " | attachtypeid=" + attachtypeid + " | groupcode=" + groupcode;
    }
}
