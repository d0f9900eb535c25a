/*
 * Holds contentid, topic, link and size as strings, with a toString that joins them with pipes for
 * logging.
 */
package com.welrerio.panguso.mobilemusic.transportservice;

public class BathProcessItem {
    public String contentid;
    public String topic;
    public String link;
    public String size;

    @Override
    public String toString() {
        return "contentid=" + contentid + " | topic=" + topic + " | link=" + link + " | size=" + size;
    }
}
